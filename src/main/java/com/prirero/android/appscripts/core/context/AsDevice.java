/*
 * Exposes device facts to app scripts: orientation, id, locale, time zone, model, platform, form
 * factor, connectivity and clock format. Each value is read from Android or the app's helpers on
 * every call. The beacons and sharing sub-objects are created through the JS engine on the first
 * getter call and reused after that. The fingerprint check reports its result asynchronously
 * through a callback.
 */
package com.prirero.android.appscripts.core.context;

import android.content.res.Configuration;
import android.os.Build;
import android.text.format.DateFormat;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.TimeZone;

public class AsDevice extends JsAwareObject {

    private static final long serialVersionUID = 845656384245046154L;

    /**
     * Null until getIbeacons or getSharing first runs.
     */
    public JsObjectAdapter<AsBeaconsManager> ibeacons; // Beacons manager proxy object
    public JsObjectAdapter<AsSharing> sharing;

    /**
     * Gets the device orientation
     *
     * @return (String) device orientation "portrait" | "landscape"
     */
    public String getOrientation() {
        // Any configuration other than portrait, including an undefined orientation, is reported
        // as "landscape".
        boolean isPortrait = (getApp().getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        return isPortrait ? "portrait" : "landscape";
    }

    /**
     * Gets Beacons Manager object
     *
     * @return Beacons Manager
     */
    public JsObjectAdapter<AsBeaconsManager> getIbeacons() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // The first call creates the adapter through the JS engine; later calls return that same
        // instance.
        if (ibeacons == null) {
            ibeacons = getJsEngine().newObject(AsBeaconsManager.class);
        }
        return ibeacons;
    }
    /**
     * Gets Sharing Manager object
     *
     * @return Sharing Manager
     */
    public JsObjectAdapter<AsSharing> getSharing() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (sharing == null) {
            sharing = getJsEngine().newObject(AsSharing.class);
        }
        return sharing;
    }

    public String getId() {
        return PrireRoApplication.getInstance().getDeviceUdid();
    }

    public String getLocale() {
        return DeviceHelper.getSystemDefaultLocaleString();
    }
    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public String getModelCode() {
        return Build.ID;
    }
    public String getModelName() {
        return DeviceHelper.getDeviceModelName();
    }
    public String getPlatform() {
        return "android";
    }
    public String getLanguage() {
        return DeviceHelper.getSystemIso639Language();
    }
    public String getType() {
        return PrireRoApplication.getInstance().isTablet() ? "tablet" : "phone";
    }

    public boolean isOnline() {
        return NetworkHelper.isOnline();
    }


    public boolean isIn24HourFormat() {
        // Follows the device's user setting for the 12/24-hour clock.
        return DateFormat.is24HourFormat(getApp());
    }


    public void checkFingerprintSupported(AsFunction callbackFunction) {
        boolean fpssupported = false;
        String errMessage = null;
        try {
            // Without the required permission a SecurityException is thrown. The callback then
            // gets the permission message as its error and false as the result.
            fpssupported = DeviceHelper.isFingerprintSupported(PrireRoApplication.getInstance());
        } catch (SecurityException se) {
            errMessage = "Fingerprint permission required";
        }
        // Runs the callback on the current event loop with the error first and the support flag
        // second.
        executeFunctionOnCurrentEventLoop(callbackFunction, errMessage, fpssupported);
    }

}
