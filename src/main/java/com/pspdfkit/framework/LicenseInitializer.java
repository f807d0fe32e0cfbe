/*
 * Reads a license key from the application's manifest meta-data and wraps the library
 * initialization call in a Completable. Returns null when the package info cannot be found, there
 * is no meta-data bundle, or the key is missing or empty, so callers must check for null before
 * subscribing.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.PSPDFKit;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

public final class LicenseInitializer {

    @Nullable
    public static Completable initializeLicense(@NonNull final Context context) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        final Bundle bundle = appInfo.metaData;
        if (bundle == null) {
            return null;
        }

        final String licenseKey = bundle.getString("pspdfkit_license_key");
        if (licenseKey != null && !licenseKey.isEmpty()) {
            // fromAction defers the work, so nothing is initialized until the Completable is
            // subscribed to.
            return Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    PSPDFKit.initialize(context, licenseKey);
                }
            });
        } else {
            return null;
        }
    }
}
