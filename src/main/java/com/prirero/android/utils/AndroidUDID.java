/*
 * Builds a device identifier whose prefix records its source. It is "A-" plus the Android ID. If
 * the Android ID equals one fixed value, it is "S-" plus the build serial instead, or "I-" plus an
 * installation UUID when the serial is null. The UUID is created on first request in the "boot"
 * preferences and reused after that.
 */
package com.prirero.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;

import java.util.UUID;

public class AndroidUDID {
	@SuppressLint("InlinedApi")
	public static String getUdid() {
		Context context = PrireRoApplication.getInstance();
		String serialNumber = Build.SERIAL;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Only this one fixed Android ID value leads to the fallbacks. Any other ID is used
		// directly.
		if(!androidId.equals("9774d56d682e549c")) {
			androidId = "A-"+androidId;
		} else {
			if(serialNumber != null) { 
				androidId = "S-"+serialNumber;
			} else {
				androidId = "I-"+AndroidUDID.getInstallationId(context);
			}
		}
		return androidId;
	}
	
	@SuppressLint("InlinedApi")
	public static String getInstallationId(Context context) {
	    SharedPreferences sharedPrefs = context.getSharedPreferences(
	        "boot", Context.MODE_PRIVATE);
	 
	    String id = sharedPrefs.getString("installation_id", null);
	    // A null or an empty stored value both count as missing. apply() writes asynchronously, so
	    // the new ID is returned before it is persisted.
	    if (Strings.isNullOrEmpty(id)) {
	        UUID uuid = UUID.randomUUID();
	        id = uuid.toString();
	        sharedPrefs.edit().putString("installation_id", id).apply();
	    }
	 
	    return id;
	}


}
