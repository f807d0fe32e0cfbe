// Stand-in for the PDF engine's licence (not served): called members only.
// No licence key can be validated here, so the licence supports no feature and every licence check in the SDK
// refuses.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.EnumSet;

public final class NativeLicense {

    private static final NativeLicense LICENSE = new NativeLicense();

    private NativeLicense() {
    }

    @NonNull
    public static NativeLicense license() {
        return LICENSE;
    }

    /** True only when every asked feature is licensed: never, without a validated key. */
    public boolean supportsFeatures(@NonNull EnumSet<NativeLicenseFeatures> features) {
        return false;
    }
}
