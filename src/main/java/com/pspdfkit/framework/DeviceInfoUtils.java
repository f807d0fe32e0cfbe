/*
 * Answers device questions from display metrics and system resources: whether the screen is
 * tablet-sized and how tall the bottom navigation bar is. A static block reads one system property
 * through reflection once, at class load, into a shared three-state flag. Each method branches on
 * the platform version to use the newer API where it exists.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pspdfkit.R;

import java.lang.reflect.Method;

public final class DeviceInfoUtils {

    /**
     * Null means the platform is older than KitKat or the property could not be read. It is also
     * null when the value is anything other than exactly "1" or "0".
     */
    @Nullable private static Boolean hasMainKeys;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String qemu = null;
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method get = systemPropertiesClass.getDeclaredMethod("get", String.class);
                // The system properties class is hidden, so it is looked up reflectively. Any
                // failure is swallowed and leaves qemu null.
                get.setAccessible(true);
                qemu = (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable ignore) {}
            if ("1".equals(qemu)) {
                hasMainKeys = true;
            } else if ("0".equals(qemu)) {
                hasMainKeys = false;
            } else {
                hasMainKeys = null;
            }
        } else {
            hasMainKeys = null;
        }
    }

    public static boolean isTablet(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Real metrics include the areas taken by system decorations, so both sides cover the
            // full display.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        // Shortest side in dp: 1200 px at density 2 gives 600. The result is true only when
        // that side is at least 600 dp, in either orientation.
        float shortWidth = Math.min(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
        return shortWidth >= 600;
    }

    public static int getNavigationBarHeight(Activity activity) {
        int navigationBarSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later the value comes only from the window insets. It is zero when there is
            // no bottom inset, and the resource fallback below does not apply.
            navigationBarSize = activity.getWindow().getDecorView().getRootWindowInsets().getStableInsetBottom();
        } else {
            final boolean isPortrait = !DeviceUtils.isLandscape(activity);
            final String sizeResourceName = isPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape";
            int resourceId = activity.getResources().getIdentifier(sizeResourceName, "dimen", "android");
            if (resourceId != 0) {
                navigationBarSize = activity.getResources().getDimensionPixelSize(resourceId);
            }
            // Fall back to the default value from resources if the system resource is missing.
            if (navigationBarSize == 0) {
                navigationBarSize = activity.getResources().getDimensionPixelSize(R.dimen.pspdf__navigation_bar_height);
            }
        }
        return navigationBarSize;
    }

    @SuppressWarnings("InstantiationOfUtilityClass")
    public DeviceInfoUtils() {
    }

}
