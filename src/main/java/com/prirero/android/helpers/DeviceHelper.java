/*
 * Static device queries used across the app: dp-to-pixel conversion, hardware and feature checks
 * through system services and the PackageManager, soft keyboard control, OS version and language
 * strings, screen and density descriptions, and a combined CPU and Wi-Fi lock. Methods without a
 * Context argument go through the application instance or the display metrics fixed when the class
 * loads. The three language getters cache their results in static fields on first use, and those
 * values stay until clearCachedValues() empties them. DataLoadingLock acquires its locks as soon
 * as it is built, so every instance needs a matching releaseIfHeld() call.
 */
package com.prirero.android.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;

import java.util.List;
import java.util.Locale;

public class DeviceHelper {

    /**
     * Both statics are read once when the class loads, so PrireRoApplication.getInstance() must
     * already return the application by then; metrics captured here do not follow later
     * configuration changes.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    public static final DisplayMetrics mDisplayMetrics =
            mApp.getApplicationContext().getResources().getDisplayMetrics();

    /**
     * Converts dp to pixels.
     * 
     * This should be used instead of applying density manually.
     * 
     * @param dp
     *            - value of dp from dimension.xml
     * @return value of pixels
     */
    public static float fromDensity(final float dp) {
        // Scales dp by the cached density, so it gives the same result as toDensity; for example,
        // with a density of 2.0, an input of 16 gives 32.0 pixels.
        return TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mDisplayMetrics);
    }

    public static String getDeviceModelName() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getDeviceLongName() {
        // Joins the two values with one space between them, manufacturer first and then model.
        return getDeviceManufacturer() + " " + getDeviceModelName();
    }

    /**
     * @return true if device is on, false otherwise
     */
    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);
        // Uses the application's PowerManager rather than a caller's context, so it can be called
        // without a Context.
        return pm.isScreenOn();
    }

    /**
     * @return true if device Bluetooth is on, false otherwise
     */
    public static boolean isBluetoothOn(final Context context) {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter() can be null on hardware without Bluetooth, and that is reported as false.
        return bluetoothManager != null && bluetoothManager.getAdapter() != null
                && bluetoothManager.getAdapter().isEnabled();
    }

    /**
     * @return true if device has camera hardware, false otherwise
     */
    public static boolean hasCamera(final Context context) {
        // The camera feature is checked only when the camera service lists at least one id; with
        // zero ids the result is false and the feature check does not run.
        final PackageManager pm = context.getPackageManager();
        // if device support Camera2 API it can still have no camera
        return numberOfCameras(context) > 0
            ? pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
            : false;
    }

    /**
     * @return number of device cameras
     */
    public static int numberOfCameras(final Context context) {
        final CameraManager manager =
            (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // If the camera service cannot be reached, the exception is turned into a count of 0,
            // so hasCamera then reports false.
            return manager.getCameraIdList().length;
        } catch (final CameraAccessException e) {
            return 0;
        }
    }

    /**
     * @return true if device is able to make telephone calls, false otherwise.
     */
    public static boolean hasTelephony(final Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * @return true if device supports voice recognition
     */
    public static boolean hasVoiceRecognition(final Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // True when at least one activity can handle the speech recognition intent; zero matches
        // means no recognizer is installed.
        return activities.size() != 0;
    }

    public static void showKeyboard(final Context context, final View view) {
        // If the context or the view is null, nothing happens.
        if ((context != null) && (view != null)) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is shown for the given view with SHOW_FORCED.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideKeyboard(final Context context, final View view) {
        if ((context != null) && (view != null)) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding uses the view's window token, so any view in the same window works, not only
            // the focused one.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Forcibly hides keyboard.
     *
     * @param activity target activity.
     */
    public static void forceHideKeyboard(final Activity activity) {
        forceHideKeyboard(activity, false);
    }

    /**
     * Forcibly hides keyboard. You can also clear focus on current view after hiding keyboard.
     *
     * @param activity target activity.
     * @param clearCurrentViewFocus current view focus flag.
     */
    public static void forceHideKeyboard(final Activity activity,
            final boolean clearCurrentViewFocus) {
        // Nothing happens if the activity is null or has no focused view, because the window token
        // comes from the focused view.
        if (activity != null) {
            if (activity.getCurrentFocus() != null) {
                final View view = activity.getCurrentFocus();
                final InputMethodManager imm =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                if (clearCurrentViewFocus) {
                    // Focus is cleared only after the keyboard is hidden, and only when the flag
                    // is true.
                    view.clearFocus();
                }
            }
        }
    }

    public static boolean isMarshmallow() {
        // The check uses >=, so these version methods also return true on every later release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** @return identifier representing os type. */
    public static String getOsType() {
        return "android";
    }

    /**
     * Gets Android version string.
     *
     * @return Android version in string form.
     */
    public static String getOsVersion() {
        // Only API levels from LOLLIPOP through O are mapped; any other level, for example 27 or
        // anything below 21, returns "UNKNOWN_VERSION".
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.LOLLIPOP: {
                return "5.0";
            }
            case Build.VERSION_CODES.LOLLIPOP_MR1: {
                return "5.1";
            }
            case Build.VERSION_CODES.M: {
                return "6.0";
            }
            case Build.VERSION_CODES.N: {
                return "7.0";
            }
            case Build.VERSION_CODES.N_MR1: {
                return "7.1";
            }
            case Build.VERSION_CODES.O: {
                return "8.0";
            }
            default: {
                return "UNKNOWN_VERSION";
            }
        }
    }

    /**
     * Get Android codename.
     *
     * @return Android codename in string form.
     */
    public static String getOsCodename() {
        // Covers the same API levels as getOsVersion, for example N_MR1 gives "NOUGAT_MR1"; all
        // other levels give "UNKNOWN_CODENAME".
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.LOLLIPOP: {
                return "LOLLIPOP";
            }
            case Build.VERSION_CODES.LOLLIPOP_MR1: {
                return "LOLLIPOP_MR1";
            }
            case Build.VERSION_CODES.M: {
                return "MARSHMALLOW";
            }
            case Build.VERSION_CODES.N: {
                return "NOUGAT";
            }
            case Build.VERSION_CODES.N_MR1: {
                return "NOUGAT_MR1";
            }
            case Build.VERSION_CODES.O: {
                return "OREO";
            }
            default: {
                return "UNKNOWN_CODENAME";
            }
        }
    }

    /**
     * Identify device supported fingerprint detection.
     *
     * @return true when fingerprint is detected
     * @throws SecurityException from Android OS when we don't have permissions
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isFingerprintSupported(Context context) throws SecurityException {
        boolean fingerPrintSupported = false;
        // Below M the fingerprint service is never queried and the result stays false; a missing
        // manager also gives false.
        if (isMarshmallow()) {
            final FingerprintManager fingerprintManager =
                    (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            fingerPrintSupported = fingerprintManager != null && fingerprintManager.isHardwareDetected();
        }
        return fingerPrintSupported;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isDeviceSecure(Context context) {
        boolean deviceSecure = false;
        // Below M the method returns false without asking the KeyguardManager.
        if (DeviceHelper.isMarshmallow()) {
            final KeyguardManager keyguardManager =
                    (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            deviceSecure = keyguardManager.isDeviceSecure();
        }
        return deviceSecure;
    }

    /** Get Android API value. */
    public static int getOsApi() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Convert language to new ISO code
     *
     * @param language current iso code
     * @return new iso code
     */
    public static String convertNewIsoCodes(final String language) {
        // Lower-cases the code, then maps three legacy language codes to their current forms; for
        // example "IW" becomes "iw" and then "he", while "EN" just becomes "en". A null argument
        // throws NullPointerException when toLowerCase is called.
        final String lowerCaseInternedLanguage = language.toLowerCase().intern();
        switch (lowerCaseInternedLanguage) {
            case "iw":
                return "he";
            case "ji":
                return "yi";
            case "in":
                return "id";
            default:
                return lowerCaseInternedLanguage;
        }
    }

    /**
     * Lazily filled caches; each is read from the default locale once and kept until
     * clearCachedValues() sets it back to null.
     */
    private static Locale locale;

    public static Locale getSystemDefaultLocale() {
        // The default locale is captured on the first call, so later changes to
        // Locale.getDefault() are not seen until the caches are cleared.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    private static String localeString;

    public static String getSystemDefaultLocaleString() {
        if (localeString == null) {
            // Holds the same converted code as getSystemIso639Language, but cached in its own
            // field.
            localeString = getSystemIso639Language();
        }
        return localeString;
    }

    private static String languageNewIsoCode;

    public static String getSystemIso639Language() {
        if (languageNewIsoCode == null) {
            // The language is converted from the cached locale; for example, a default language of
            // "in" is stored as "id".
            languageNewIsoCode = convertNewIsoCodes(getSystemDefaultLocale().getLanguage());
        }
        return languageNewIsoCode;
    }

    /**
     * Clears all three caches together, so the next getter calls reread the default locale and
     * reconvert the language.
     */
    public static void clearCachedValues() {
        languageNewIsoCode = null;
        locale = null;
        localeString = null;
    }


    public static String getSystemDefaultLanguage() {
        // Not cached on its own and not converted, so a legacy code such as "iw" comes back
        // unchanged here, while getSystemIso639Language returns "he".
        return getSystemDefaultLocale().getLanguage();
    }

    public static boolean supportsSendTo(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // The intent carries no data URI; the result is true when any activity is registered for
        // ACTION_SENDTO at all.
        return !pm.queryIntentActivities(sendIntent, 0).isEmpty();
    }

    /**
     * Convert from dp to pixels
     *
     * @param dp dp
     * @return pixels
     */
    public static float toDensity(float dp) {
        // Multiplies by the cached density; for example, a density of 3.0 turns 10 dp into 30.0
        // pixels.
        return mDensity * dp;
    }

    /**
     * Its initializer reads mDisplayMetrics, so this field must stay declared after it.
     */
    public static final float mDensity = mDisplayMetrics.density;

    public static DataLoadingLock getLock(Context context, String tag) {
        // Each call creates a new lock holder that is already acquired, so calls are not shared or
        // deduplicated.
        return new DataLoadingLock(context, tag);
    }

    /**
     * Holds a partial wake lock and a Wi-Fi lock that are acquired together on creation and
     * released together by releaseIfHeld().
     */
    public static class DataLoadingLock {
        private final PowerManager.WakeLock eventLoadingWakeLock;
        private final WifiManager.WifiLock eventLoadingWiFiLock;

        private DataLoadingLock(Context context, String tag) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off; it is
            // acquired with no timeout, so it is held until releaseIfHeld() is called.
            eventLoadingWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag + "WakeLock");
            eventLoadingWakeLock.acquire();
            // The WifiManager is taken from the application context, not from the context passed
            // in.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // High-performance mode keeps Wi-Fi active while the lock is held; the tag gets a
            // suffix so the two locks can be told apart.
            eventLoadingWiFiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag + "WiFiLock");
            eventLoadingWiFiLock.acquire();
        }

        public void releaseIfHeld() {
            // The isHeld checks make repeated calls harmless; since these locks are
            // reference-counted by default, one release balances the single acquire made in the
            // constructor.
            if (eventLoadingWakeLock.isHeld()) {
                eventLoadingWakeLock.release();
            }
            if (eventLoadingWiFiLock.isHeld()) {
                eventLoadingWiFiLock.release();
            }
        }
    }

    public static int getScreenWidth(Activity activity) {
        // Fills fresh metrics for the activity's display on every call, unlike mDisplayMetrics,
        // which is fixed at class load.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static String getDeviceResolution() {
        // Built from the metrics captured at class load, for example "1080 X 1920".
        return mDisplayMetrics.widthPixels + " X " + mDisplayMetrics.heightPixels;
    }

    public static String getDeviceOrientationString() {
        // Reads the current configuration on each call; any value other than portrait or landscape
        // gives "undefined".
        switch (mApp.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "portrait";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";
            default:
                return "undefined";
        }
    }

    public static DeviceFormFactor getDeviceFormFactor() {
        // The application's tablet check comes first, and only for tablets does the small_tablet
        // boolean resource choose between the two tablet sizes.
        if (mApp.isTablet()) {
            if (mApp.getResources().getBoolean(R.bool.small_tablet)) {
                return DeviceFormFactor.SMALL_TABLET;
            } else {
                return DeviceFormFactor.BIG_TABLET;
            }
        } else {
            return DeviceFormFactor.PHONE;
        }
    }

    public static String getReadableDensity() {
        // Only exact bucket values get a name; any other density, for example 420, is returned as
        // its number, "420".
        switch (mDisplayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "xxhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "xxxhdpi";
            default:
                return String.valueOf(mDisplayMetrics.densityDpi);
        }
    }


    /**
     * Form factors whose toString returns a readable label instead of the constant name.
     */
    public enum DeviceFormFactor {
        PHONE("Phone"), SMALL_TABLET("Small Tablet"), BIG_TABLET("Big Tablet");

        private final String value;

        DeviceFormFactor(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
