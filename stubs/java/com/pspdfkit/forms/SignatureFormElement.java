// Stand-in for the PDF SDK's forms model (not served): called members only.
// Without the engine no signature can be read from the document: every signature field is unsigned.
package com.pspdfkit.forms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.signatures.DigitalSignatureInfo;

public class SignatureFormElement extends FormElement {

    public SignatureFormElement(@NonNull SignatureFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    @NonNull
    @Override
    public SignatureFormField getFormField() { return (SignatureFormField) super.getFormField(); }

    public boolean isSigned() { return false; }

    @Nullable
    public DigitalSignatureInfo getSignatureInfo() { return null; }
}
