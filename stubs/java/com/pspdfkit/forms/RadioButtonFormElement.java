// Stand-in for the PDF SDK's forms model (not served): called members only.
package com.pspdfkit.forms;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

public class RadioButtonFormElement extends FormElement {

    public RadioButtonFormElement(@NonNull RadioButtonFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }
}
