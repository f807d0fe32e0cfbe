/*
 * Switches an activity window into and out of immersive mode, then hides or shows the system bars.
 * setImmersive sets window flags by API level and, while immersive, registers this object as the
 * decor view's system UI visibility listener. hideUi and showUi then change the system UI flags,
 * and on API 19 and 20 they also slide an added status bar background view. Visibility changes
 * from the system become onShow or onHide calls on the callback, depending on whether navigation
 * is hidden. hideUi does nothing while any observer is in listeners; removeListener re-checks
 * through updateImmersive, which hides the bars only when the callback reports immersive.
 */
package com.pspdfkit.framework;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.pspdfkit.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages switching to and from full screen (immersive) mode.
 */
@SuppressWarnings("deprecation") public class FullscreenController
    implements View.OnSystemUiVisibilityChangeListener {

  public static final class FullscreenObserver {
  }

  /**
   * While this set has any entry, hideUi returns early, so observers keep the system bars visible.
   */
  public Set<FullscreenObserver> listeners = new HashSet<>();

  @NonNull public final FullscreenCallback callback;

  /**
   * The state from the last setImmersive call, which can differ from the value requested; hideUi
   * and showUi do nothing while it is false.
   */
  boolean immersive;

  @NonNull Activity activity;

  /**
   * Created only on API 19 and 20, where the status bar is made translucent; it fills the top
   * inset with the theme colour.
   */
  @Nullable private View statusBarView;

  public FullscreenController(@NonNull Activity activity, @NonNull FullscreenCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  /**
   * Tries to switch mode and returns the real value
   */
  public final boolean setImmersive(final boolean immersive) {
    // isInMultiWindowMode exists only from API 24, hence the version check before calling it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
      // Immersive mode is always disabled in multi-window mode.
      this.immersive = false;
    } else {
      this.immersive = immersive;
    }
    if (this.immersive) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        int flags;

        // Phones in landscape get no translucent navigation flag, while tablets and portrait
        // phones do.
        if (!DeviceUtils.isTablet(activity) && DeviceUtils.isLandscape(activity)) {
          flags = 0;
        } else {
          flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }

        // Only API 19 and 20 reach this branch, because Lollipop and later skip the extra status
        // bar view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
          // Created once and reused across calls; leaving immersive mode removes it and sets it
          // back to null.
          if (statusBarView == null) {
            // Fall back to pspdf__color in case there's no colorPrimary attribute.
            TypedArray attribute = activity.obtainStyledAttributes(new int[] { R.attr.colorPrimary });
            int statusBarColor = attribute.getColor(0, ActivityCompat.getColor(activity,
                R.color.pspdf__color));
            attribute.recycle();
            statusBarView = new View(activity);
            statusBarView.setBackgroundColor(statusBarColor);
            // Its height equals the top inset, so it covers exactly the status bar area at the top
            // of the decor view.
            final int topInset = SystemUiUtils.getTopInset(activity);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(statusBarView, FrameLayout.LayoutParams.MATCH_PARENT, topInset);
          }
        }

        activity.getWindow().addFlags(flags);
      } else {
        // Below KitKat the translucent flags do not exist, so the plain fullscreen flag is used.
        activity.getWindow()
            .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }

      // Sets only the layout flags so content lays out behind bars that are still visible; hideUi
      // adds the hiding flags later.
      setSystemUiFlags(0);
      activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    } else {
      int flagsToClear = 0;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // Clears every window flag the immersive branch may have added on this API level.
        flagsToClear = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          flagsToClear |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
          // Remove the status bar background view we added earlier.
          if (statusBarView != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeView(statusBarView);
            statusBarView = null;
          }
        }
      } else {
        flagsToClear = WindowManager.LayoutParams.FLAG_FULLSCREEN;
      }
      activity.getWindow().clearFlags(flagsToClear);
      // Detaching the listener stops onShow and onHide calls while not immersive.
      activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    return this.immersive;
  }

  public final void hideUi() {
    final boolean userOverrode = !listeners.isEmpty();
    if (userOverrode) return;

    listeners.clear();

    if (immersive) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // With SYSTEM_UI_FLAG_IMMERSIVE the user can swipe the bars back, which reaches
        // onSystemUiVisibilityChange and then callback.onShow.
        setSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN);
      }

      if (statusBarView != null) {
        // Slides the view up by its own height over 250 ms; showUi plays the reverse move from
        // minus its height back to 0.
        ObjectAnimator hideAnimation = ObjectAnimator.ofFloat(statusBarView, "translationY", 0, -statusBarView.getHeight());
        hideAnimation.setDuration(250);
        hideAnimation.setInterpolator(new AccelerateInterpolator(1.5f));
        hideAnimation.start();
      }
    }
  }

  public final void showUi() {
    if (immersive) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // Going back to layout-only flags shows the bars while content stays laid out behind them.
        setSystemUiFlags(0);
      }

      if (statusBarView != null) {
        ObjectAnimator showAnimation = ObjectAnimator.ofFloat(statusBarView, "translationY", -statusBarView.getHeight(), 0);
        showAnimation.setDuration(250);
        showAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
        showAnimation.start();
      }
    }
  }

  public final void removeListener(@NonNull FullscreenObserver observer) {
    listeners.remove(observer);
    updateImmersive();
  }

  public final void updateImmersive() {
    if (callback.isImmersive()) {
      hideUi();
    }
  }

  private void setSystemUiFlags(int flags) {
    // On KitKat and later the layout flags are added on every call, so content keeps drawing
    // behind the bars whether they are shown or hidden.
    int allFlags = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      allFlags =
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }
    allFlags |= flags;
    activity.getWindow().getDecorView().setSystemUiVisibility(allFlags);
  }

  @Override public void onSystemUiVisibilityChange(final int visibility) {
    // Only the hide-navigation bit decides; a value with just SYSTEM_UI_FLAG_FULLSCREEN set counts
    // as visible and calls onShow.
    final boolean systemUiVisible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    if (systemUiVisible) {
      callback.onShow();
    } else {
      callback.onHide();
    }
  }

  /**
   * isImmersive decides whether updateImmersive hides the UI; onShow and onHide receive the
   * system's visibility changes.
   */
  public interface FullscreenCallback {
    void onShow();

    void onHide();

    boolean isImmersive();
  }
}
