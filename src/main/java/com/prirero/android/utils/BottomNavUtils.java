/*
 * Keeps the bottom navigation fragment in step with the fragment back stack through static state.
 * That state is the single fragment instance, a shown flag, and the navBackstack stack held on
 * BottomNavigationNavFragment. Callers report fragment additions and back-stack changes. When
 * bottom navigation is enabled, the top NavFragment's doc decides visibility: a fullscreen doc
 * hides the bar, and any other doc adds or shows it. Changes go out as local broadcasts. Hiding
 * only clears the flag and broadcasts, and it leaves the fragment attached.
 */
package com.prirero.android.utils;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.models.navdoc.NavDoc;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Helper class that handles the BottomNavigationNavFragment.
 */
public class BottomNavUtils {
  public static final int SHOW_HIDE_ANIMATION_DURATION = 250;
  public static final int SHOW_HIDE_ANIMATION_START_DELAY = 50;

  private static final PrireRoApplication app = PrireRoApplication.getInstance();

  /**
   * This static state outlives any one activity. Only remove() clears both fields.
   */
  private static boolean shown = false;
  private static BottomNavigationNavFragment bottomNav = null;

  /**
   * Determine whether a {@link com.prirero.android.models.navdoc.BottomNavDoc} is available for the
   * currently active {@link com.prirero.android.models.PrireRoEvent}.
   * @return {@code true} if there is an active event with a valid, {@code enabled} {@code bottom_nav_doc}.
   */
  public static boolean isNavAvailable() {
    PrireRoEvent event = app.getActiveEvent();
    if (event != null) {
      BottomNavDoc doc = event.getBottomNavDoc();
      // BooleanUtils.isTrue treats a null enabled flag as false.
      return doc != null && BooleanUtils.isTrue(doc.isEnabled());
    }

    return false;
  }

  /**
   * Checks if an active {@link com.prirero.android.models.navdoc.BottomNavDoc} is available for the current
   * {@link com.prirero.android.models.PrireRoEvent} and we are not in dual-panes mode (aka tablet).
   * @return {@code true} if these conditions are met.
   */
  public static boolean isEnabled() {
    return isNavAvailable() && !app.isDualPanes();
  }

  public static void onFragmentAdded(@Nullable FragmentManager fm, @NonNull Fragment fragment) {
    boolean isNav = fragment instanceof NavFragment;
    NavFragment nav = isNav ? (NavFragment) fragment : null;

    // Pushes exactly one entry per added fragment: the doc's bottom-nav index for a NavFragment,
    // or -1 for any other fragment.
    if (isNav) BottomNavigationNavFragment.navBackstack.push(nav.getNavDoc().getBottomNavIndex());
    else BottomNavigationNavFragment.navBackstack.push(-1);

    if (isEnabled()) handleVisibility(fm, nav);

    // The navEvent broadcast is sent even when bottom navigation is disabled.
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
  }

  public static void onNavigationUpdated(@Nullable FragmentManager fragmentManager) {
    if (fragmentManager == null) return;

    // An empty back stack means the home fragment is on screen.
    if (fragmentManager.getBackStackEntryCount() == 0) onHomeShown(fragmentManager);
    else if (isEnabled()) {
      // If the top fragment is not a NavFragment, null is passed and handleVisibility leaves
      // visibility unchanged.
      Fragment fragment = fragmentManager.findFragmentByTag(fragmentManager
          .getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
      NavFragment navFragment = fragment instanceof NavFragment ? (NavFragment) fragment : null;

      handleVisibility(fragmentManager, navFragment);
    } else if (isCurrentlyVisible())
      hide();
  }

  private static void onHomeShown(FragmentManager fragmentManager) {
    // The cast requires that the "home" tag holds a NavFragment. Otherwise it throws
    // ClassCastException.
    if (isEnabled())
      handleVisibility(fragmentManager, (NavFragment) fragmentManager.findFragmentByTag("home"));
  }

  public static boolean remove(FragmentManager fragmentManager) {
    final boolean removed;

    // The hiddenOrRemoved broadcast is sent even when there is no fragment to remove.
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#hiddenOrRemoved"));

    if (bottomNav != null) {
      removed = true;
      // commitNow removes the fragment synchronously, before the fields are reset and the method
      // returns.
      fragmentManager.beginTransaction()
          .remove(bottomNav)
          .commitNowAllowingStateLoss();

      bottomNav = null;
      shown = false;
    } else removed = false;

    return removed;
  }

  public static boolean isCurrentlyVisible() {
    return bottomNav != null && shown;
  }

  public static void popBackstack(int count) {
    if (count > 0 && isNavAvailable()) {
      // Clamps to the stack size: a count of 5 with 3 entries pops 3, so pop never runs on an
      // empty stack.
      int numToPop = count <= BottomNavigationNavFragment.navBackstack.size()
          ? count : BottomNavigationNavFragment.navBackstack.size();

      for (int i = 0; i < numToPop; i++) BottomNavigationNavFragment.navBackstack.pop();

      LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
    }
  }

  public static void pushToBackstack(int id) {
    BottomNavigationNavFragment.navBackstack.push(id);
  }

  public static void clearBackstack() {
    BottomNavigationNavFragment.navBackstack.clear();
  }

  private static boolean hide() {
    if (isCurrentlyVisible()) {
      // Only the flag changes. The fragment stays added, and the broadcast below announces the
      // change.
      shown = false;

      LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#hiddenOrRemoved"));

      return true;
    }

    return false;
  }

  private static boolean addOrShow(@Nullable FragmentManager fragmentManager) {
    if (fragmentManager == null) return false;

    FragmentTransaction transaction = fragmentManager.beginTransaction();
    boolean commit = false;
    // The first call creates the fragment and adds it to R.id.flBottomNavigation. When the
    // fragment exists but is hidden, an empty transaction is committed, shown is set again and the
    // shown broadcast is sent.
    if (bottomNav == null) {
      commit = true;
      bottomNav = new BottomNavigationNavFragment();
      transaction.add(R.id.flBottomNavigation, bottomNav, "bottom_navigation");
    } else if (!isCurrentlyVisible()) commit = true;

    if (commit) {
      shown = true;

      LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#shown"));

      transaction.commitAllowingStateLoss();
    }

    return commit;
  }

  private static void handleVisibility(@Nullable FragmentManager fragmentManager, NavFragment navFragment) {
    // A null navFragment, such as a non-NavFragment on top of the stack, leaves visibility as it
    // is.
    if (navFragment != null) {
      boolean isCurrentlyShown = isCurrentlyVisible();
      NavDoc doc = navFragment.getNavDoc();
      // hide for a fullscreen nav doc, otherwise make sure the bottom nav is shown
      if (doc.isFullscreen() && isCurrentlyShown) hide();
      else if (!doc.isFullscreen() && !isCurrentlyShown) addOrShow(fragmentManager);
    }
  }

}
