/*
 * Builds a JSON string describing the device, locale, host app and library build, and declares a
 * holder for an HTTP status code and body. The JSON is built in one pass, so any JSONException
 * turns the whole result into null.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoProvider {

    @Nullable
    public static String buildDeviceInfoJson(@NonNull Context context) {
        try {
            JSONObject info = new JSONObject();
            info.put("product_id", 2);
            // Values are joined with slashes, so release 8.0.0 at SDK 26 gives "8.0.0/26".
            info.put("system_version", Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
            info.put("device_model", Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.DEVICE);
            info.put("preferred_locale", Locale.getDefault().toString());
            info.put("bundle_id", context.getPackageName());

            try {
                // Flag 0 requests basic package info with no extra sections.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("app_version", packageInfo.versionName);
                // Holds the integer versionCode as a string, so code 42 becomes "42".
                info.put("app_version_short", String.valueOf(packageInfo.versionCode));
            } catch (PackageManager.NameNotFoundException ignored) {
                // App version fields are left out when the package info is unavailable.
            }

            info.put("pspdf_version", "4.6.1");
            info.put("pspdf_date", "2018-06-14T14:01:45Z");
            return info.toString();
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Status code and body pair that the ping and version runnables build from a server reply.
     */
    static final class ResponseData {
        int statusCode;
        String body;

        public ResponseData(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }
}
