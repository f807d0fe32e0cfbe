/*
 * Exposes beacon detection to scripts. It builds radar and virtual beacon objects through the
 * script engine, and it starts and stops the beacons dispatcher service through ServiceManager.
 * Script callbacks are kept in static fields, so the public static on* hooks can reach the most
 * recently registered function, and each new initialize, shutdown or listener call replaces the
 * previous one. A receiver registered at class load turns Bluetooth on/off changes into
 * onDetectionEnabled/onDetectionDisabled. initialize checks, in order: already started, the user
 * setting, the background setting while sleeping, and Bluetooth state. It then asks for location
 * permission on Marshmallow and later, or shows a yes/no dialog on older versions.
 */
package com.prirero.android.appscripts.core.context;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.model.AsRadar;
import com.prirero.android.appscripts.core.model.AsVirtualBeacon;
import com.prirero.android.appscripts.rhino.model.RhinoAsRadar;
import com.prirero.android.appscripts.rhino.model.RhinoAsVirtualBeacon;
import com.prirero.android.dialogs.YesNoDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.services.ServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import timber.log.Timber;

public class AsBeaconsManager extends JsAwareObject {
    private static final long serialVersionUID = 4082151933218813329L;

    /**
     * Static so the static hooks below can reach the callback without an instance. Each call to
     * the matching script method overwrites it, and clearListeners sets it back to null.
     */
    private static AsPendingFunction mOnInitializeFunction  = null;
    private static AsPendingFunction mOnShutdownFunction    = null;
    private static AsPendingFunction mDetectionEnabledFunction      = null;
    private static AsPendingFunction mDetectionDisabledFunction     = null;

    /**
     * Static and not reset by clearListeners, so once the explanation broadcast has been sent it
     * stays true for as long as the class is loaded in the process.
     */
    private static boolean alreadyAsked=false;

    /**
     * Only the final STATE_OFF and STATE_ON values act; intermediate states such as turning on or
     * off fall through with no callback.
     */
    private static BroadcastReceiver bluetoothOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Timber.w("Bluetooth tuned OFF: notifying JS via .onDetectionDisabled()");
                    AsBeaconsManager.onDetectionDisabled();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    PrireRoApplication app = PrireRoApplication.getInstance();
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
                    // A missing preference counts as allowed, which is the same default that
                    // initialize uses for its first settings check.
                    boolean beaconScanningAllowed = sharedPref.getBoolean("beacons_scanning", true);

                    if (beaconScanningAllowed) {
                        Timber.w("Bluetooth tuned ON: notifying JS via .onDetectionDisabled()");
                        AsBeaconsManager.onDetectionEnabled();
                    } else {
                        Timber.w("Beacons scanning forbidden: doing nothing");
                    }
                }
            }
        }
    };

    static {
        // FIXME: We are never unregistering this receiver
        PrireRoApplication context = PrireRoApplication.getInstance();
        // Runs in the static initializer against the application object, so the receiver is live
        // from the first use of the class, before any instance exists.
        context.registerReceiver(bluetoothOnOffReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private ServiceManager getSmgr() {
        return ServiceManager.getInstance();
    }

    /**
     * A missing key yields null, which is passed on to initializeTrackedRegion. A value of the
     * wrong type makes the casts throw ClassCastException.
     */
    public JsObjectAdapter<AsRadar> createRadar(Map radarData)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {

        String radarId = (String) radarData.get("id");
        String uuid = (String) radarData.get("uuid");
        Boolean shouldMonitorBtle = (Boolean)radarData.get("shouldMonitorBTLE");

        // newObject yields the script-facing adapter; the Java adaptee inside it is what gets
        // initialised, while the adapter is what the script receives.
        JsObjectAdapter<AsRadar> radarAdapter = getJsEngine().newObject(AsRadar.class);
        AsRadar radar = radarAdapter.getAdaptee();

        radar.initializeTrackedRegion(radarId, uuid, shouldMonitorBtle);

        return radarAdapter;
    }

    @NonNull
    public JsObjectAdapter<AsVirtualBeacon> createVirtualBeacon(Map virtualBeaconData)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {

        // Guava's Verify throws VerifyException with this message instead of returning, so a null
        // map never reaches the get calls.
        Verify.verifyNotNull(virtualBeaconData, "virtualBeaconData is NULL!");

        String identifier = (String) virtualBeaconData.get("identifier");
        String uuid = (String) virtualBeaconData.get("uuid");
        Boolean useBtle = (Boolean) virtualBeaconData.get("useBTLE");
        // Needed because useBtle is unboxed in the if below, where a null would otherwise throw
        // NullPointerException.
        Verify.verifyNotNull(useBtle, "useBTLE is NULL!");

        JsObjectAdapter<AsVirtualBeacon> asVirtualBeaconAdapter = getJsEngine().newObject(AsVirtualBeacon.class);
        AsVirtualBeacon asVirtualBeacon = asVirtualBeaconAdapter.getAdaptee();
        asVirtualBeacon.initialize(identifier, uuid);

        // The BLE path ignores any major and minor entries in the map.
        if (useBtle)
            asVirtualBeacon.advertiseWithBle();
        else {
            // Absent major or minor default to 0, so the beacon is advertised as "0"/"0"; a
            // number of the script (a Double on Rhino) is taken as its int value.
            int major = 0;
            int minor = 0;
            if (virtualBeaconData.get("major") != null) {
                // intValue truncates toward zero, so a script value of 258.9 gives major 258.
                major = ((Number) virtualBeaconData.get("major")).intValue();
            }
            if (virtualBeaconData.get("minor") != null) {
                minor = ((Number) virtualBeaconData.get("minor")).intValue();
            }

            // The beacon itself takes major and minor as strings, e.g. 5 becomes "5".
            asVirtualBeacon.advertiseWithBeacon();
            asVirtualBeacon.setMajor(String.valueOf(major));
            asVirtualBeacon.setMinor(String.valueOf(minor));
        }

        return asVirtualBeaconAdapter;
    }

    /**
     * Listeners are detached before stop.
     */
    public void removeRadar(RhinoAsRadar radarToRemove) {
        radarToRemove.removeAllEventListeners();
        radarToRemove.stop();
    }

    public void stopVirtualBeacon(RhinoAsVirtualBeacon asVirtualBeacon) {
        asVirtualBeacon.stop();
    }

    /**
     * Each early exit reports its reason through the callback as a string. A successful start is
     * not reported here; it arrives later through onBeaconServiceFullyInitialized or
     * onInitializationError.
     */
    public void initialize(Map initData, @NonNull AsFunction callbackFunc) {
        if (callbackFunc == null) {
            Timber.e("Unable to perform ctx.event.ibeacons.initialize() : call-back function is missing");
        }

        mOnInitializeFunction = toPendingFunction(callbackFunc);

        // Checked first, so a repeated call answers "Already initialized" even if the settings or
        // Bluetooth state have changed since.
        if (getSmgr().isBeaconsDispatcherStarted()) {
            mOnInitializeFunction.trigger("Already initialized");
            return;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApp());
        boolean beaconScanningNotForbidden = sharedPref.getBoolean("beacons_scanning", true);

        if (!beaconScanningNotForbidden) {
            mOnInitializeFunction.trigger("Disabled by user settings.");
            return;
        }

        boolean backgroundScanningAllowed = sharedPref.getBoolean("beacons_background_scanning", true);

        // The background setting is consulted only while the service manager reports it is
        // sleeping.
        if (getSmgr().isSleeping() && !backgroundScanningAllowed) {
            mOnInitializeFunction.trigger("Disabled by user settings in background.");
            return;
        }

        if (!DeviceHelper.isBluetoothOn(getApp())) {
            mOnInitializeFunction.trigger("Bluetooth is off. It's required.");
            return;
        }

        if (DeviceHelper.isMarshmallow()) {
            // Android 6 and later need coarse location granted at runtime before beacon scanning
            // can start.
            if (AppHelper.INSTANCE.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                getSmgr().startBeaconsDispatcherService();
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance());
                // This flag is read here but never written in this class.
                boolean permissionRequested = prefs.getBoolean("location_permission_requested", false);
                // After an earlier request, a false rationale result means the system will no
                // longer show the permission prompt, so asking again is pointless.
                if (permissionRequested
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getApp().getCurrentActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    mOnInitializeFunction.trigger("User doesn't want to ever accept location permissions");
                    return;
                }
                // The "already asked" limit only applies once the permission has been requested before
                if (!permissionRequested || !alreadyAsked || CouchTyper.toBoolean(initData.get("force_bluetooth"), false)) {
                    Map<String, String> explanationDialog = CouchTyper.toMap(initData.get("explanation_dialog"));

                    // An empty map ends initialization with "explanation_dialog is missing"; no
                    // broadcast is sent and alreadyAsked stays false.
                    if (explanationDialog.isEmpty()) {
                        mOnInitializeFunction.trigger("explanation_dialog is missing");
                    } else {
                        // The callback is not triggered on this path; the outcome must come back
                        // later through the static hooks.
                        Intent checkPermissionsAndStartBeaconService = new Intent("com.prirero.android.RequestPermissionsAndStartBeaconServiceReceiver.START_BEACON_SERVICE");
                        checkPermissionsAndStartBeaconService.putExtra("title", org.mozilla.javascript.Context.toString(explanationDialog.get("title")));
                        checkPermissionsAndStartBeaconService.putExtra("message", org.mozilla.javascript.Context.toString(explanationDialog.get("message")));
                        LocalBroadcastManager.getInstance(getApp()).sendBroadcast(checkPermissionsAndStartBeaconService);
                        // Set only after the broadcast is sent. With permissionRequested true and
                        // no force_bluetooth, a second call in the same process therefore gets
                        // "Already asked for permissions and force_bluetooth is false."
                        alreadyAsked = true;
                    }
                } else {
                    mOnInitializeFunction.trigger("Already asked for permissions and force_bluetooth is false.");
                }
            }
        } else {
            // The default here is false, unlike the true default above. Because a stored false
            // already returned earlier, this branch shows the dialog only when the preference has
            // never been written.
            boolean beaconScanningAllowedByUser = sharedPref.getBoolean("beacons_scanning", false);

            if (beaconScanningAllowedByUser) {
                getSmgr().startBeaconsDispatcherService();
            } else {
                Map<String, String> enableBluetoothDialog = CouchTyper.toMap(initData.get("enable_bluetooth_dialog"));
                if (enableBluetoothDialog.isEmpty()) {
                    mOnInitializeFunction.trigger("enable_bluetooth_dialog is missing");
                } else {
                    String title = CouchTyper.toString(enableBluetoothDialog.get("title"));
                    String message = CouchTyper.toString(enableBluetoothDialog.get("message"));
                    // Yes stores true, so later calls start the service directly. No stores false,
                    // so later calls stop at "Disabled by user settings."
                    DialogInterface.OnClickListener onYesListener = (dialogInterface, i) -> {
                        getSmgr().startBeaconsDispatcherService();
                        sharedPref.edit().putBoolean("beacons_scanning", true).apply();
                    };
                    DialogInterface.OnClickListener onNoListener = (dialogInterface, i) -> {
                        mOnInitializeFunction.trigger("Rejected by user settings.");
                        sharedPref.edit().putBoolean("beacons_scanning", false).apply();
                    };
                    new YesNoDialog().showSelf(title, message, onYesListener, onNoListener);
                }
            }
        }
    }

    /**
     * When a stop is requested, the result is delivered later through onBeaconServiceReleased or
     * onShutdownError, not here.
     */
    public void shutdown(AsFunction callbackFunc) {
        mOnShutdownFunction = toPendingFunction(callbackFunc);

        if (getSmgr().isBeaconsDispatcherStopped()) {
            mOnShutdownFunction.trigger("Already shutdown");
        } else {
            getSmgr().stopBeaconsDispatcherService();
        }
    }

    /**
     * Triggered by the Bluetooth receiver when the adapter turns on and scanning is allowed, or by
     * any caller of onDetectionEnabled.
     */
    public void setDetectionEnabledListener(AsFunction callbackFunc) {
        mDetectionEnabledFunction = toPendingFunction(callbackFunc);
    }

    public void setDetectionDisabledListener(AsFunction callbackFunc) {
        mDetectionDisabledFunction = toPendingFunction(callbackFunc);
    }

    /**
     * Each hook does nothing when no callback is registered, e.g. after clearListeners.
     */
    public static void onBeaconServiceFullyInitialized() {
        if (mOnInitializeFunction != null) {
            mOnInitializeFunction.trigger();
        }
    }

    public static void onInitializationError(Object errorObj) {
        if (mOnInitializeFunction != null) {
            mOnInitializeFunction.trigger(errorObj);
        }
    }

    public static void onBeaconServiceReleased() {
        if (mOnShutdownFunction != null)  {
            mOnShutdownFunction.trigger();
        }
    }

    public static void onShutdownError(Object errorObj) {
        if (mOnShutdownFunction != null)  {
            mOnShutdownFunction.trigger(errorObj);
        }
    }

    public static void onDetectionEnabled() {
        if (mDetectionEnabledFunction != null)  {
            mDetectionEnabledFunction.trigger();
        }
    }

    public static void onDetectionDisabled() {
        if (mDetectionDisabledFunction != null)  {
            mDetectionDisabledFunction.trigger();
        }
    }

    /**
     * alreadyAsked and the Bluetooth receiver are left as they are.
     */
    public static void clearListeners() {
        mOnInitializeFunction = null;
        mOnShutdownFunction = null;
        mDetectionEnabledFunction = null;
        mDetectionDisabledFunction = null;
    }
}
