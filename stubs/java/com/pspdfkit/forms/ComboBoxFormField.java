// Stand-in for the PDF SDK's forms model (not served): called members only.
package com.pspdfkit.forms;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeFormField;

public class ComboBoxFormField extends FormField {

    public ComboBoxFormField(int providerIndex, @NonNull NativeFormField nativeFormField) {
        super(providerIndex, nativeFormField);
    }
}
