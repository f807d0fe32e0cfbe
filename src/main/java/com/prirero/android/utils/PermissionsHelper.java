/*
 * Requests runtime permissions through RxPermissions on the current activity and reports one
 * combined result once every requested permission has answered. Granted names are collected in a
 * set, and declined names go into two lists keyed by the inverse of the rationale flag.
 * openAppSettings sends the user to the system settings page for this app.
 */
package com.prirero.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.prirero.android.PrireRoApplication;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class PermissionsHelper {

    private static final PrireRoApplication app = PrireRoApplication.getInstance();

    public interface PermissionRequestCallback {
        void onGranted();
        void onDeclined(HashMap<Boolean, List<String>> permissions);
    }

    /**
     * The LinkedHashSet drops duplicates, so the expected count matches the one result emitted per
     * distinct permission. The one-element array is a counter the lambda can change. Example:
     * CAMERA granted and LOCATION denied with the rationale flag true gives onDeclined with {true:
     * [], false: [LOCATION]}. A null callback still triggers the request but gets no result, and
     * errors are only logged through Timber.
     */
    public static final void ensurePermissions(PermissionRequestCallback callback, @NonNull String ...permissions) {

        Set<String> requestedPermissions = new LinkedHashSet<>(Arrays.asList(permissions));
        Set<String> grantedPermissions = new LinkedHashSet<>();
        HashMap<Boolean, List<String>> declinedPermissions = new HashMap<>();
        declinedPermissions.put(true, new ArrayList<>());
        declinedPermissions.put(false, new ArrayList<>());

        RxPermissions rxPermissions = new RxPermissions(app.getCurrentActivity());

        final int[] handledPermissions = {0};

        rxPermissions
            .requestEach(requestedPermissions.toArray(new String[requestedPermissions.size()]))
            .subscribe(permission -> {
                if (permission.granted) {
                    grantedPermissions.add(permission.name);
                } else {
                    // Key true collects permissions whose rationale flag is false, and key false
                    // collects those where it is true.
                    declinedPermissions.get(!permission.shouldShowRequestPermissionRationale).add(permission.name);
                }

                handledPermissions[0]++;

                if (handledPermissions[0] == requestedPermissions.size() && callback != null) {
                    if (grantedPermissions.size() == requestedPermissions.size()) {
                        callback.onGranted();
                    } else {
                        callback.onDeclined(declinedPermissions);
                    }
                }
            }, Timber::e);
    }

    public static void openAppSettings() {
        final Intent appSettingsIntent = new Intent();
        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<name>" URI so the settings screen opens on this app's details page.
        Uri uri = Uri.fromParts("package", app.getPackageName(), null);
        appSettingsIntent.setData(uri);
        app.getCurrentActivity().startActivity(appSettingsIntent);
    }

}
