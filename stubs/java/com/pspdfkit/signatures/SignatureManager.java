// Stand-in for the PDF SDK's signer registry (not served): called members only.
package com.pspdfkit.signatures;

import android.support.annotation.NonNull;

import com.pspdfkit.signatures.signers.Signer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SignatureManager {

    private static final Map<String, Signer> SIGNERS = new LinkedHashMap<>();

    private SignatureManager() {
    }

    public static synchronized void addSigner(@NonNull String identifier, @NonNull Signer signer) {
        SIGNERS.put(identifier, signer);
    }

    public static synchronized void removeSigner(@NonNull String identifier) {
        SIGNERS.remove(identifier);
    }

    /** The registered signers by identifier, in registration order. */
    @NonNull
    public static synchronized Map<String, Signer> getSigners() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(SIGNERS));
    }
}
