// Stand-in for the PDF SDK's forms model (not served): called members only.
package com.pspdfkit.forms;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

public class ComboBoxFormElement extends FormElement {

    public ComboBoxFormElement(@NonNull ComboBoxFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }
}
