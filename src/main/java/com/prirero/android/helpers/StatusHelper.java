package com.prirero.android.helpers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.dto.issueInfo;

public final class StatusHelper {
    private StatusHelper() { }

    /**
     * The static method is tagged with the JSON name its result is expected to be serialized
     * under.
     */
    @JsonProperty("app_manifest")
    public static issueInfo.AppInfoAndDeviceStatus getAppInfoAndDeviceStatus() {
        issueInfo.AppInfoAndDeviceStatus obj = new issueInfo.AppInfoAndDeviceStatus();
        obj.wifiSsid = NetworkHelper.getWifiSsid();
        obj.wifiBssid = NetworkHelper.getWifiBsid();
        obj.systemLanguage = DeviceHelper.getSystemIso639Language();
        obj.systemLocale = DeviceHelper.getSystemDefaultLocaleString();
        obj.deviceId = PrireRoApplication.getInstance().getDeviceUdid();
        obj.version = AppHelper.INSTANCE.getAppVersion();
        obj.ipAddress = NetworkHelper.getIpAddress();
        obj.device = DeviceHelper.getDeviceLongName();
        return obj;
    }
}
