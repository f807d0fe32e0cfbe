// Stand-in for the PDF engine's X.509 certificate (not served): called members only.
package com.pspdfkit.framework.jni;

import java.util.EnumSet;

public final class NativeX509Certificate {

    private final byte[] encoded;

    private NativeX509Certificate(byte[] encoded) {
        this.encoded = encoded;
    }

    /** Wraps the DER bytes; null when there are none. */
    public static NativeX509Certificate createFromRawCertificate(byte[] encoded, EnumSet<NativeX509ParseOptions> options) {
        return encoded != null && encoded.length > 0 ? new NativeX509Certificate(encoded.clone()) : null;
    }
}
