// Stand-in for the PDF SDK's SignatureSignerDialog (not served): called members only.

package com.pspdfkit.ui.signatures;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SignatureSignerDialog {

    public static void restore(android.support.v4.app.FragmentManager a0, com.pspdfkit.document.PdfDocument a1) {}

    public static void setListener(android.support.v4.app.FragmentManager a0, com.pspdfkit.listeners.DocumentSigningListener a1) {}

    public static class Options {

        public static class Builder {

            public Builder(com.pspdfkit.document.PdfDocument a0, java.lang.Object a1, com.pspdfkit.signatures.signers.Signer a2) {
            }
            public Builder() {
            }

            public Object biometricSignatureData(java.lang.Object a0) { return null; }
        }
    }
}
