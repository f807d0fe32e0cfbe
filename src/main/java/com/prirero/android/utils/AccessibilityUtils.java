/*
 * Switches view accessibility on or off for a NavFragment looked up by back-stack tag, and for the
 * fragment tagged "bottom_navigation". Enabling targets the top back-stack entry and falls back to
 * "home" when the stack is empty. Disabling targets the entry below the top and falls back to
 * "home" when the stack holds exactly one entry. A ClassCastException or an
 * IndexOutOfBoundsException is logged with Timber and not rethrown.
 */
package com.prirero.android.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prirero.android.fragments.NavFragment;

import timber.log.Timber;

public class AccessibilityUtils {

    public static void enableAccessibilityOnPreviousFragment(FragmentManager fragmentManager) {

        try {
            int stackCount = fragmentManager.getBackStackEntryCount();
            // The entry's name doubles as the fragment tag. With 3 entries, the entry at index 2
            // is read.
            String tag = stackCount == 0 ? "home" : fragmentManager.getBackStackEntryAt(stackCount - 1).getName();

            Fragment previousFragment = fragmentManager.findFragmentByTag(tag);
            // If the fragment found is not a NavFragment, the ClassCastException jumps to the
            // catch block, so the bottom-navigation fragment is skipped as well.
            if (previousFragment != null)
                ((NavFragment) previousFragment).enableViewAccessibility();

            Fragment previousBottomNavFragment = fragmentManager.findFragmentByTag("bottom_navigation");
            if (previousBottomNavFragment != null)
                ((NavFragment) previousBottomNavFragment).enableViewAccessibility();
            
        } catch (ClassCastException ce) {
            Timber.e("ClassCastException while enable accessibility on previous fragment", ce);
        } catch (IndexOutOfBoundsException iobe) {
            Timber.e("IndexOutOfBoundsException while enable accessibility on previous fragment", iobe);
        }

    }

    public static void disableAccessibilityOnPreviousFragment(FragmentManager fragmentManager) {

        try {
            int stackCount = fragmentManager.getBackStackEntryCount();

            // Skips the top entry: with 3 entries it reads index 1. With 0 entries, index -2
            // throws IndexOutOfBoundsException, which is caught below.
            String tag = stackCount == 1 ? "home" : fragmentManager.getBackStackEntryAt(stackCount - 2).getName();

            Fragment previousFragment = fragmentManager.findFragmentByTag(tag);
            if (previousFragment != null)
                ((NavFragment) previousFragment).disableViewAccessibility();

            Fragment previousBottomNavFragment = fragmentManager.findFragmentByTag("bottom_navigation");
            if (previousBottomNavFragment != null)
                ((NavFragment) previousBottomNavFragment).disableViewAccessibility();
        } catch (ClassCastException ce) {
            Timber.e("Cast exception while disable accessibility on previous fragment", ce);

        } catch (IndexOutOfBoundsException iobe) {
            Timber.e("IndexOutOfBoundsException while disable accessibility on previous fragment", iobe);
        }
    }
}
