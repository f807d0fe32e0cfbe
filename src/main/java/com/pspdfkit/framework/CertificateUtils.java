/*
 * Bridges Java certificates and signers to the signing layer. One helper hands a certificate's
 * encoded bytes to the native parser. The other finds the key under which a signer instance is
 * registered in SignatureManager.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.NativeX509Certificate;
import com.pspdfkit.framework.jni.NativeX509ParseOptions;
import com.pspdfkit.signatures.SignatureManager;
import com.pspdfkit.signatures.signers.Signer;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.EnumSet;
import java.util.Map;

public final class CertificateUtils {

    @NonNull
    public static NativeX509Certificate createNativeCertificate(@NonNull final X509Certificate certificate, boolean allowCaCertificates)
            throws CertificateEncodingException {

        // The certificate goes to the parser in its DER-encoded form. allowCaCertificates adds the
        // ALLOWCACERTIFICATES option; otherwise no parse options are set.
        NativeX509Certificate nativeCertificate =
                NativeX509Certificate.createFromRawCertificate(
                        certificate.getEncoded(),
                        allowCaCertificates ? EnumSet.of(NativeX509ParseOptions.ALLOWCACERTIFICATES)
                                : EnumSet.noneOf(NativeX509ParseOptions.class));
        // A null from the native parser becomes a CertificateEncodingException, so this method
        // never returns null.
        if (nativeCertificate == null) {
            throw new CertificateEncodingException("Couldn't convert certificate!");
        }
        return nativeCertificate;
    }

    @Nullable
    public static String findSignerKey(final Signer signer) {
        for (final Map.Entry<String, Signer> element : SignatureManager.getSigners().entrySet()) {
            // Compares by identity, not equals, and returns the first key found in the map's
            // iteration order. The method returns null when the instance is not registered.
            if (element.getValue() == signer)
                return element.getKey();
        }
        return null;
    }
}
