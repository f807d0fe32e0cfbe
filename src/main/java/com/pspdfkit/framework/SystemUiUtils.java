/*
 * Measures the top system inset of an activity window, and finds the activity's
 * FullscreenController to attach and detach fullscreen observers. getTopInset tries the stable
 * insets first, then the system window insets, then the visible display frame. The controller is
 * looked up in a per-activity map of weakly held components. addObserver and removeObserver
 * resolve the controller through findController on every call and do nothing when none is found.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.WindowInsets;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class SystemUiUtils {

    public static int getTopInset(@NonNull final Activity activity) {
        Rect insets = null;
        // Root window insets are only read on API level M and above, and can be null, for example
        // when the decor view is not attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                insets = new Rect(windowInsets.getStableInsetLeft(), windowInsets.getStableInsetTop(), windowInsets.getStableInsetRight(), windowInsets.getStableInsetBottom());
            }
        }

        if (insets == null) {
            View view = activity.getWindow().getDecorView();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets windowInsets = view.getRootWindowInsets();
                if (windowInsets != null) {
                    insets = new Rect(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
                }
            }

            // Last fallback: right and bottom become distances from the view's edges, while top
            // stays the frame's top. For example, a height of 1920 with a frame bottom of 1800
            // gives a bottom inset of 120.
            if (insets == null) {
                int width = view.getWidth();
                int height = view.getHeight();

                insets = new Rect();
                view.getWindowVisibleDisplayFrame(insets);
                insets.set(
                        insets.left,
                        insets.top,
                        Math.max(0, width - insets.right),
                        Math.max(0, height - insets.bottom)
                );
            }
        }

        // A negative top value is reported as 0.
        return Math.max(0, insets.top);
    }

    @Nullable
    public static FullscreenController findController(@NonNull final Context context) {
        final Activity activity = DimensionUtils.findActivity(context);
        FullscreenController controller = null;
        if (activity != null) {
            // The registry maps each activity to weak references keyed by component class.
            Map<Class, WeakReference<Object>> components = Analytics.getRegistry().activityCaches.get(activity);
            Object instance = null;
            if (components != null) {
                WeakReference<Object> reference = components.get(FullscreenController.class);
                if (reference != null) {
                    instance = reference.get();
                    if (instance == null) {
                        // Drop the stale entry once its referent has been collected.
                        components.remove(FullscreenController.class);
                    }
                }
            }
            // The result is null when there is no activity, no map for it, no entry, or the
            // referent was collected.
            controller = (FullscreenController) instance;
        }
        return controller;
    }

    @Nullable
    @UiThread
    public static FullscreenController.FullscreenObserver addObserver(@NonNull final Context context, @Nullable final FullscreenController.FullscreenObserver oldObserver) {
        FullscreenController controller = findController(context);
        if (controller != null) {
            // A new observer is created on each call, and it is registered before any old observer
            // is removed.
            final FullscreenController.FullscreenObserver observer = new FullscreenController.FullscreenObserver();
            controller.listeners.add(observer);
            // If the navigation bar is hidden right now, showUi is called right after the new
            // observer is registered.
            if ((getSystemUiVisibility(controller.activity) & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
                controller.showUi();
            }
            if (oldObserver != null) {
                controller.removeListener(oldObserver);
            }

            // The caller keeps this observer to pass back later as oldObserver or to
            // removeObserver. Null means no controller was found.
            return observer;
        } else {
            return null;
        }
    }

    @UiThread
    public static void removeObserver(@NonNull final Context context, @NonNull final FullscreenController.FullscreenObserver observer) {
        FullscreenController controller = findController(context);
        if (controller != null) {
            controller.removeListener(observer);
        }
    }

    public static int getSystemUiVisibility(@NonNull final Activity activity) {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }
}
