/*
 * Builds a new status snapshot on each call: Wi-Fi SSID and BSSID, system language and locale,
 * device id, app version, IP address and device name. Each value is read from its own helper or
 * the application at that moment.
 */
package com.prirero.android.helpers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.dto.issueInfo;

public final class StatusHelper {
    private StatusHelper() { }

    @JsonProperty("app_manifest")
    public static issueInfo.AppInfoAndDeviceStatus getAppInfoAndDeviceStatus() {
        issueInfo.AppInfoAndDeviceStatus status = new issueInfo.AppInfoAndDeviceStatus();
        status.wifiSsid = NetworkHelper.getWifiSsid();
        status.wifiBssid = NetworkHelper.getWifiBsid();
        status.systemLanguage = DeviceHelper.getSystemIso639Language();
        status.systemLocale = DeviceHelper.getSystemDefaultLocaleString();
        status.deviceId = PrireRoApplication.getInstance().getDeviceUdid();
        status.version = AppHelper.INSTANCE.getAppVersion();
        status.ipAddress = NetworkHelper.getIpAddress();
        status.device = DeviceHelper.getDeviceLongName();
        return status;
    }
}
