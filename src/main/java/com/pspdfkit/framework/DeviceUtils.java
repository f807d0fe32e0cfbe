package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityManagerCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.device.yearclass.YearClass;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PdfDocument;

import java.io.File;

@SuppressWarnings("NewApi")
public final class DeviceUtils {

    /**
     * Cached value of the calculated bitmap cache size
     */
    private static Integer cachedBitmapCacheSize;
    private static Boolean cachedHighMemoryDevice;

    /**
     * Get if we are currently in landscape mode or not.
     *
     * @param context Context to check against.
     * @return True if the device is rotated into landscape.
     */
    public static boolean isLandscape(@NonNull final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns true if the device has a tablet form factor.
     *
     * @param context Context to answer the question against.
     * @return If the device is a tablet.
     */
    public static boolean isTablet(@NonNull Context context) {
        return hasMinScreenSize(context, 540);
    }


    /**
     * Returns true if the device is large enough for two pages to fit side by side, false if not.
     *
     * @return If the device is large enough for dual page layout
     */
    public static boolean shouldUseDualPageLayout(@NonNull final Context context,
                                                  @Nullable final PdfDocument document,
                                                  @NonNull final PdfConfiguration configuration) {
        // We can only display two PerPage spreads when:
        // * We have more than 1 page.
        // * We're not in single page layout mode.
        // * We're in landscape (unless we're forcing double page mode)
        // * We're on a tablet
        // * The current configuration allows it.
        final boolean hasMultiplePages = document == null || document.getPageCount() > 1;
        final boolean isLandscapeDoublePage = configuration.getLayoutMode() == PageLayoutMode.DOUBLE;
        // The 540 dp threshold is the same one isTablet uses.
        final boolean isWideAndTablet = isLandscape(context) && hasMinScreenSize(context, 540);
        final boolean isLandscapeAuto = isWideAndTablet && configuration.getLayoutMode() == PageLayoutMode.AUTO;
        final boolean allowsDualPageLayout = configuration.getScrollMode() == PageScrollMode.PER_PAGE;
        // Forced DOUBLE mode still needs PER_PAGE scrolling and more than one page, but it does
        // not need landscape or a tablet.
        return hasMultiplePages && allowsDualPageLayout && (isLandscapeAuto || isLandscapeDoublePage);
    }

    public static boolean hasMinScreenSize(@NonNull Context context, int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int dpWidth = (int)(metrics.widthPixels / metrics.density);
        int dpHeight = (int)(metrics.heightPixels / metrics.density);
        // The smaller side is used, so the result does not change when the device rotates.
        return Math.min(dpWidth, dpHeight) >= dp;
    }

    public static boolean isLowMemoryDevice(@NonNull final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Respect both the system low-RAM flag and the maximum heap size.
        if (ActivityManagerCompat.isLowRamDevice(activityManager)) {
            return true;
        } else {
            long maxHeapSizeInMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
            final long lowMemoryThresholdInMb = 96;
            final boolean isLowMemoryDevice = maxHeapSizeInMb < lowMemoryThresholdInMb;
            // The low-heap result is the same for emulators; the check on "generic" fingerprints
            // only adds a log warning.
            if (Build.FINGERPRINT.startsWith("generic") && maxHeapSizeInMb < lowMemoryThresholdInMb) {
                // Emulator might have been deliberately set to a very low heap size which is not applicable to real devices.
                Logger.log(7, "PSPDFKit.Device", "================ WARNING - Heap size in your emulator is set unrealistically low and might cause OOM issues which will not appear on actual devices. ================");
            }
            return isLowMemoryDevice;
        }
    }

    /**
     * Checks if large heap application flag is set or not.
     *
     * @return True if large heap is active.
     */
    public static boolean hasLargeHeap(@NonNull final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    /**
     * Returns the default font file of the device.
     *
     * @return The default font file, or null if it doesn't exist.
     */
    @Nullable
    public static File getDefaultFontFile() {
        // This relies on the assumption that the default font is
        // /system/fonts/DroidSans.ttf, which is the common case.

        File f = new File("/system/fonts/DroidSans.ttf");
        if (!f.exists()) {
            return null;
        }

        return f;
    }

    /**
     * @return An array of device primary instruction set ABIs in the order of usage.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String[] getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS;
        } else {
            // Before Lollipop only two ABIs are reported, and CPU_ABI2 may be empty.
            return new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
        }
    }

    public static long getMaxHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }

    public static boolean isDebuggable(@NonNull final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isChromeOsDevice() {
        // matches() needs the whole string to match, so a device name must end in "_cheets" with
        // at least one character before it.
        return Build.DEVICE != null && Build.DEVICE.matches(".+_cheets");
    }

    @NonNull
    public static int getBitmapCacheSize(@NonNull final Context context) {
        // The size is computed once per process; later calls ignore their context.
        if (cachedBitmapCacheSize != null) {
            return cachedBitmapCacheSize;
        }

        // The value is a pixel count, not bytes; one full screen is widthPixels * heightPixels.
        int cacheSize = 1024 * 1024;

        try {
            // Class.forName checks for the optional YearClass dependency; if it is absent, the
            // fallback in the catch block is used.
            Class.forName("com.facebook.device.yearclass.YearClass");
            final int devicePerformanceClass = YearClass.get(context);

            final boolean isLargeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            if (devicePerformanceClass >= YearClass.CLASS_2014) {
                // On 2014-class devices the cap of 4 * 1024 * 1024 pixels applies only to xlarge
                // screens; other screens always get a full screen's pixel count, however large.
                if (!isLargeScreen || (displayMetrics.widthPixels * displayMetrics.heightPixels) < 4 * 1024 * 1024) {
                    cacheSize = (displayMetrics.widthPixels * displayMetrics.heightPixels);
                } else {
                    cacheSize = 4 * 1024 * 1024;
                }
            } else if (devicePerformanceClass >= YearClass.CLASS_2013) {
                // 2013-class devices are capped at 4 * 576 * 1024 = 2,359,296 pixels.
                if ((displayMetrics.widthPixels * displayMetrics.heightPixels) < 4 * 576 * 1024) {
                    cacheSize = (displayMetrics.widthPixels * displayMetrics.heightPixels);
                } else {
                    cacheSize = (4 * 576 * 1024);
                }
            } else if (devicePerformanceClass >= YearClass.CLASS_2012) {
                if ((displayMetrics.widthPixels * displayMetrics.heightPixels) < 1024 * 1024) {
                    cacheSize = (displayMetrics.widthPixels * displayMetrics.heightPixels);
                } else {
                    cacheSize = (1024 * 1024);
                }
            } else {
                // Devices older than 2012 class get 256 * 1024 pixels, whatever their screen size.
                cacheSize = (256 * 1024);
            }

            cachedBitmapCacheSize = cacheSize;
        } catch (final ClassNotFoundException e) {
            // Facebook device year class library not found on classpath of this project - return a size in the middle as a fallback.
            cachedBitmapCacheSize = 1024 * 1024;
        }

        return cachedBitmapCacheSize;
    }

    @NonNull
    public static boolean isHighMemoryDevice(@NonNull final Context context) {
        // This is cached like the bitmap cache size, so the first context that is passed decides
        // the result.
        if (cachedHighMemoryDevice != null) {
            return cachedHighMemoryDevice;
        }

        try {
            Class.forName("com.facebook.device.yearclass.YearClass");
            final int devicePerformanceClass = YearClass.get(context);

            cachedHighMemoryDevice = devicePerformanceClass >= YearClass.CLASS_2013;
        } catch (final ClassNotFoundException e) {
            // Facebook device year class library not found on classpath of this project - fall back to the total memory.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(activityManager != null) {
              ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
              activityManager.getMemoryInfo(memInfo);
              long totalMemory = memInfo.totalMem;
              // Devices with 2 GB memory or more are considered high-spec devices.
              cachedHighMemoryDevice = (totalMemory >= 2147483648L);
            }
            else {
              cachedHighMemoryDevice = false;
            }
        }

        return cachedHighMemoryDevice;
    }
}
