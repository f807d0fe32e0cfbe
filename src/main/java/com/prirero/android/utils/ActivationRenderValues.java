/*
 * Ordered map of app and device identifiers, filled once at construction under fixed snake_case
 * keys. Extending LinkedHashMap keeps iteration in insertion order. Entries therefore come out in
 * the order of the put calls, not the order the key constants are declared, for example
 * device_model before os.
 */
package com.prirero.android.utils;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class ActivationRenderValues extends LinkedHashMap<String, Object> implements Serializable {

    private static final String   APP_ID_KEY   = "app_id";
    private static final String   BRANDING_ID_KEY   = "branding_id";
    private static final String   OS_KEY       = "os";
    private static final String   DEVICE_ID_KEY    = "device_id";
	private static final String   DEVICE_MODEL_KEY  = "device_model";
	private static final String   OS_VERSION_KEY  = "os_version";
	private static final String   APP_VERSION_KEY  = "app_version";
	private static final String   SYSTEM_LANG_KEY  = "system_lang";
	private static final String   SYSTEM_LOCALE_KEY  = "system_locale";

	/**
	 * Values are read only here, so an existing instance does not reflect later changes to the app
	 * or the device.
	 */
	public ActivationRenderValues() {
		initialize();
	}

	private void initialize() {

		String appId   = AppHelper.INSTANCE.getAppId();

		String brandingId = PrireRoApplication.getInstance().getAppBranding();

        String deviceModel = DeviceHelper.getDeviceModelName();
		String os      = DeviceHelper.getOsType();
		String osVersion    = DeviceHelper.getOsVersion();
		String appVersion  = AppHelper.INSTANCE.getAppVersion();
		// This call may generate an installation ID and store it in shared preferences the first
		// time it runs.
		String deviceId  = AndroidUDID.getUdid();
		String systemLang = DeviceHelper.getSystemIso639Language();
		String systemLocale = DeviceHelper.getSystemDefaultLocaleString();

		put(APP_ID_KEY, appId);
		put(BRANDING_ID_KEY, brandingId);
		put(DEVICE_MODEL_KEY, deviceModel);
		put(OS_KEY, os);
		put(OS_VERSION_KEY, osVersion);
		put(APP_VERSION_KEY, appVersion);
		put(DEVICE_ID_KEY, deviceId);
		put(SYSTEM_LANG_KEY, systemLang);
		put(SYSTEM_LOCALE_KEY, systemLocale);
	}

}
