// Stand-in for the PDF SDK's SignatureSignerDialog (not served): called members only.
// Signing a document needs the PDF engine, which is not here: showing the dialog reports to the
// listener that signing failed.
package com.pspdfkit.ui.signatures;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.SignatureFormField;
import com.pspdfkit.listeners.DocumentSigningListener;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.signatures.signers.Signer;

public class SignatureSignerDialog {

    /** What to sign: the document, its signature field, the signer and the handwriting data. */
    public static class Options {
        @NonNull final PdfDocument document;
        @NonNull final SignatureFormField formField;
        @NonNull final Signer signer;
        @Nullable final BiometricSignatureData biometricSignatureData;

        Options(@NonNull PdfDocument document, @NonNull SignatureFormField formField, @NonNull Signer signer,
                @Nullable BiometricSignatureData biometricSignatureData) {
            this.document = document;
            this.formField = formField;
            this.signer = signer;
            this.biometricSignatureData = biometricSignatureData;
        }

        public static class Builder {
            @NonNull private final PdfDocument document;
            @NonNull private final SignatureFormField formField;
            @NonNull private final Signer signer;
            @Nullable private BiometricSignatureData biometricSignatureData;

            public Builder(@NonNull PdfDocument document, @NonNull SignatureFormField formField, @NonNull Signer signer) {
                this.document = document;
                this.formField = formField;
                this.signer = signer;
            }

            @NonNull
            public Builder biometricSignatureData(@Nullable BiometricSignatureData biometricSignatureData) {
                this.biometricSignatureData = biometricSignatureData;
                return this;
            }

            @NonNull
            public Options build() {
                return new Options(document, formField, signer, biometricSignatureData);
            }
        }
    }

    /**
     * In this stub nothing is shown, and the fragment manager and options are not used: the error
     * reaches the listener before show returns. The SDK's dialog is shown through the fragment
     * manager and signs the form field with the given signer.
     */
    public static void show(@NonNull FragmentManager fragmentManager, @NonNull Options options, @NonNull DocumentSigningListener listener) {
        listener.onDocumentSigningError(new UnsupportedOperationException("Signing needs the PDF engine, which is not available."));
    }

    public static void restore(FragmentManager fragmentManager, PdfDocument document) {}

    public static void setListener(FragmentManager fragmentManager, DocumentSigningListener listener) {}
}
