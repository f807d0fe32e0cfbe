// Stand-in for the PDF SDK's digital signature info (not served): called members only.
package com.pspdfkit.signatures;

import android.support.annotation.Nullable;

public class DigitalSignatureInfo {

    @Nullable private final String name;

    public DigitalSignatureInfo(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getName() { return name; }
}
