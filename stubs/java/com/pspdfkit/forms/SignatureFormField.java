// Stand-in for the PDF SDK's forms model (not served): called members only.
package com.pspdfkit.forms;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.DocumentReference;
import com.pspdfkit.framework.jni.NativeFormField;

public class SignatureFormField extends FormField {

    @NonNull private final DocumentReference document;

    public SignatureFormField(@NonNull DocumentReference document, int providerIndex, @NonNull NativeFormField nativeFormField) {
        super(providerIndex, nativeFormField);
        this.document = document;
    }
}
