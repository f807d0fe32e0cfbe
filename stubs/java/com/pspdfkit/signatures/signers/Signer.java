// Stand-in for the PDF SDK's signer API (not served): called members only.
package com.pspdfkit.signatures.signers;

import android.support.annotation.NonNull;

public abstract class Signer {

    @NonNull private final String displayName;

    protected Signer(@NonNull String displayName) {
        this.displayName = displayName;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }
}
