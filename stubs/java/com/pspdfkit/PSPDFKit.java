// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.Analytics;

import java.io.File;

/**
 * The SDK's entry class. No licence key can be validated here, so initialisation always refuses
 * and the SDK stays uninitialised; the viewer still shows documents, licensed features stay off.
 */
public final class PSPDFKit {
    private PSPDFKit() {
    }

    public static void initialize(@NonNull Context context, String licenseKey) {
        throw new InvalidPSPDFKitLicenseException("The licence key could not be validated.");
    }

    public static boolean isInitialized() {
        return false;
    }

    public static ApplicationPolicy getApplicationPolicy() {
        return Analytics.getApplicationPolicy();
    }

    /** Whether the viewer can read the URI: a content URI, or a file that exists. */
    public static boolean isOpenableUri(@NonNull Context context, @NonNull Uri uri) {
        String scheme = uri.getScheme();
        if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            return true;
        }
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath() != null && new File(uri.getPath()).canRead();
        }
        return false;
    }
}
