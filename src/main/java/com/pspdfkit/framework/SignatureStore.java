package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.signatures.Signature;

import java.util.List;

/**
 * Basic store for a simple list of {@link Signature Signatures}.
 */
public interface SignatureStore {

    /**
     * @return The complete list of signatures in the store.
     */
    @NonNull
    List<Signature> getSignatures();

    /**
     * Adds a single {@link Signature} to this store.
     *
     * @param signature The signature to add.
     */
    void addSignature(@NonNull Signature signature);

    /**
     * Replaces the signatures in the store with the provided list.
     *
     * @param signatures The new signatures to store.
     */
    void replaceSignatures(@NonNull List<Signature> signatures);

}
