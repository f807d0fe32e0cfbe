/*
 * Gathers a snapshot of app, device, battery, memory, storage and network state and stores it as a
 * device status document in the active event's database. updateDeviceStatusDocument does nothing
 * when there is no active event. Otherwise a SimpleTask collects every value in its background
 * work and creates the document there, and its onError logs a warning. The two private helpers
 * turn BatteryManager integer codes into the short lowercase strings written to the document.
 */
package com.prirero.android.models;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ExternalStorageHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.utils.AndroidUDID;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Used to notify the server of device-specific data.
 */
public class DeviceStatus extends PrireRoDocument {

	protected static final String TAG = DeviceStatus.class.getSimpleName();

	private static final long serialVersionUID = -5548696579494224177L;
	@JsonProperty
	String activated_pid;
	@JsonProperty
	String android_gcm_token;
	@JsonProperty
	String app_build_commit;
	@JsonProperty
	String app_build_date;
	@JsonProperty
	String app_bundle;
	@JsonProperty
	String app_theme;
	@JsonProperty
	String app_version;
	@JsonProperty
	String charge_state;
	@JsonProperty
	double battery = 0.0;
	@JsonProperty
	String currentnodeinstance;
	@JsonProperty
	String device;
	@JsonProperty
	String device_serial;
	@JsonProperty
	String device_id;
	@JsonProperty
	String eid;
	/**
	 * Field initializers such as device_type, fp_type and fp_xrepl give each new document these
	 * fixed values, since the update method never overwrites them.
	 */
	@JsonProperty
	String device_type = "POD";
	@JsonProperty
	long free_disk;
	@JsonProperty
	long free_mem;  // [bytes]
	@JsonProperty
	public String ip_address;
	@JsonProperty
	public String platform;
	@JsonProperty
	String platform_version;
	@JsonProperty
	String plugged_state;
	@JsonProperty
	String fp_type = "device_status";
	@JsonProperty
	String fp_xrepl = "nodev";
	@JsonProperty
	public String system_language;
	@JsonProperty
	public String system_locale;
	@JsonProperty
	long timestamp;
	@JsonProperty
	String wifi_bssid;
	@JsonProperty
	String wifi_mac_address;
	@JsonProperty
	String wifi_ssid;
	@JsonProperty
	String event_uuid;
	@JsonProperty
	String fp_owner;
	/**
	 * A Boolean so that it can stay null; it is filled in only once the app has recorded that it
	 * asked for location permission.
	 */
	@JsonProperty
	Boolean beacons_permission_granted;

	/**
	 * Update the device status document on the server
	 */
	public static void updateDeviceStatusDocument() {
		final PrireRoApplication app = PrireRoApplication.getInstance();
		// The active event is captured once here and used by the background task, which also takes
		// the event database from it.
		final PrireRoEvent activeEvent = app.getActiveEvent();
		if (activeEvent != null) {
			new SimpleTask() {
				@Override
				protected void doInBackground() throws IOException {

					ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
					ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(memoryInfo);
					double currentBatteryPercentage = (double) app.getBatteryLevel();
					DeviceStatus deviceStatus = new DeviceStatus();
					deviceStatus.activated_pid = activeEvent.getPersonId();
					deviceStatus.app_bundle = app.getPackageName();
					deviceStatus.app_build_commit = app.getAppCommit();
					deviceStatus.app_build_date = app.getAppBuildDate();
					deviceStatus.app_theme = app.getAppBranding();
					deviceStatus.app_version = AppHelper.INSTANCE.getAppVersion();
					deviceStatus.android_gcm_token = app.getGcmRegistrationToken();
					// Rounds to two decimal places: 0.8567 becomes 85.67, rounds to 86, and
					// divides back to 0.86.
					deviceStatus.battery = Math.round(currentBatteryPercentage * 100) / 100d;
					deviceStatus.charge_state = stringifyBatteryStatus(app.getBatteryStatus());
					deviceStatus.currentnodeinstance = activeEvent.getNodeUrl();
					deviceStatus.device = DeviceHelper.getDeviceModelName();
					deviceStatus.device_id = AndroidUDID.getUdid();
					deviceStatus.device_serial = Build.SERIAL;
					deviceStatus.eid = activeEvent.getEventId();
					deviceStatus.free_mem = memoryInfo.availMem;
					deviceStatus.free_disk = ExternalStorageHelper.getFreeMemory();
					deviceStatus.ip_address = NetworkHelper.getIpAddress();
					deviceStatus.platform = "Android";
					deviceStatus.platform_version = String.valueOf(Build.VERSION.SDK_INT);
					deviceStatus.plugged_state = stringifyBatteryPlugged(app.getBatteryPlugged());
					deviceStatus.system_language = DeviceHelper.getSystemIso639Language();
					deviceStatus.system_locale = DeviceHelper.getSystemDefaultLocaleString();
					// Converts epoch milliseconds to whole seconds, truncating, so 65,999 ms gives
					// 65.
					deviceStatus.timestamp = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
					deviceStatus.wifi_ssid = NetworkHelper.getWifiSsid();
					// Null addresses become empty strings before the colons are stripped, so
					// aa:bb:cc:dd:ee:ff is stored as aabbccddeeff.
					deviceStatus.wifi_bssid = Strings.nullToEmpty(NetworkHelper.getWifiBsid()).replace(":", "");
					deviceStatus.wifi_mac_address = Strings.nullToEmpty(NetworkHelper.getWifiMacAddress()).replace(":", "");
					deviceStatus.event_uuid = activeEvent.getActivationUuid();
					// The person id is written twice, as activated_pid and as fp_owner.
					deviceStatus.fp_owner = activeEvent.getPersonId();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
					boolean hasAppRequestedLocationPermission = prefs.getBoolean("location_permission_requested", false);
					// The permission check is skipped until the app has asked for the permission,
					// which leaves the field null instead of reporting false.
					if (hasAppRequestedLocationPermission) {
						deviceStatus.beacons_permission_granted = AppHelper.INSTANCE.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
					}
					PrireRoDatabase eventDatabase = activeEvent.getEventDatabase();
					// The document is created inside the background work, not on the caller's
					// thread.
					eventDatabase.create(deviceStatus);
				}

				@Override
				protected void onError(Throwable result) {
					PrireRoLog.w(TAG, "Failed to update device status", result);
				}
			}.executeForCbl();

		}

	}

	private static String stringifyBatteryStatus(int status) {
		String stringifiedStatus;
		// BATTERY_STATUS_UNKNOWN shares the default branch, so it and any unrecognised code both
		// give unknown.
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			stringifiedStatus = "charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			stringifiedStatus = "discharging";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			stringifiedStatus = "full";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			stringifiedStatus = "notcharging";
			break;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
		default:
			stringifiedStatus = "unknown";
			break;
		}
		return stringifiedStatus;
	}

	private static String stringifyBatteryPlugged(int plugged) {
		String stringifiedPlugged;
		// Only AC and USB have their own strings; zero and any other code give unplugged.
		switch (plugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			stringifiedPlugged = "ac";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			stringifiedPlugged = "usb";
			break;
		default:
			stringifiedPlugged = "unplugged";
			break;
		}
		return stringifiedPlugged;
	}

}
