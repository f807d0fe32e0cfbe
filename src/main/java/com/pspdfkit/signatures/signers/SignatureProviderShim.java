/*
 * Adapts a Java SignatureProvider to the native external-signature interface so native signing
 * code can call it. The provider's encryption algorithm is read once at construction, converted to
 * its native form and cached. signData converts the native hash algorithm to the platform enum and
 * passes the data to the provider. If anything fails, it logs and returns an empty array rather
 * than throwing.
 */
package com.pspdfkit.signatures.signers;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationListUtils;
import com.pspdfkit.framework.PdfLog;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeEncryptionAlgorithm;
import com.pspdfkit.framework.jni.NativeExternalSignature;
import com.pspdfkit.framework.jni.NativeHashAlgorithm;
import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;
import com.pspdfkit.signatures.provider.SignatureProvider;

/**
 * Wrapper for {@link com.pspdfkit.signatures.provider.SignatureProvider} implementations that implements the native
 * interface so it can be called by the signing logic implemented in native code.
 */
class SignatureProviderShim extends NativeExternalSignature {

    @NonNull private final SignatureProvider signatureProvider;
    /**
     * Fixed at construction, so later changes in what the provider reports are not seen.
     */
    @NonNull private final NativeEncryptionAlgorithm nativeEncryptionAlgorithm;
    private static final String LOG_TAG = "PSPDFKit.SignatureProvider";

    SignatureProviderShim(@NonNull SignatureProvider provider) {
        signatureProvider = provider;
        EncryptionAlgorithm encAlgo = signatureProvider.getEncryptionAlgorithm();
        AnnotationListUtils.checkNotNull(encAlgo, "The signature provider returned a null encryption algorithm.");
        nativeEncryptionAlgorithm = NativeConverters.encryptionAlgorithmToNativeEncryptionAlgorithm(encAlgo);
    }

    @Override
    @NonNull
    public byte[] signData(@NonNull byte[] data, @NonNull NativeHashAlgorithm nativeHashAlgo) {
        HashAlgorithm hashAlgorithm = NativeConverters.nativeHashAlgorithmToPlatformEnum(nativeHashAlgo);
        // A native hash value with no platform counterpart skips the provider entirely.
        if (hashAlgorithm == null) {
            PdfLog.errorWithException(13, LOG_TAG,
                                       new IllegalStateException("No matching HashAlgorithm found for NativeHashAlgorithm " + nativeHashAlgo.name()),
                                       null);
            return new byte[0];
        }

        // Stays empty unless the provider succeeds, so every failure path returns a zero-length
        // array.
        byte[] signature = {};
        try {
            byte[] signatureData = signatureProvider.signData(data, hashAlgorithm);
            if (signatureData == null) {
                // Throwing here sends a null result through the same catch, logging and
                // empty-result path as a provider exception.
                throw new NullPointerException("SignatureProvider returned a null signature.");
            }
            signature = signatureData;
        } catch (Exception e) {
            PdfLog.errorWithException(7, LOG_TAG, e, "SignatureProvider threw exception while signing data.");
        }

        return signature;
    }

    @Override
    @NonNull
    public NativeEncryptionAlgorithm encryptionAlgorithm() {
        // Returns the cached value without querying the provider again.
        return nativeEncryptionAlgorithm;
    }
}
