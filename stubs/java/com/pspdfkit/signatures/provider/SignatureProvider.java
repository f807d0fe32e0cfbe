// Stand-in for the PDF SDK's signature provider API (not served): called members only.
package com.pspdfkit.signatures.provider;

import android.support.annotation.NonNull;

import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;

public interface SignatureProvider {

    @NonNull
    EncryptionAlgorithm getEncryptionAlgorithm();

    /** The signature of the data, made with the hash algorithm. */
    @NonNull
    byte[] signData(@NonNull byte[] data, @NonNull HashAlgorithm hashAlgorithm);
}
