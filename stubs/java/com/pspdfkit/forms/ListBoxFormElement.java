// Stand-in for the PDF SDK's forms model (not served): called members only.
package com.pspdfkit.forms;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

public class ListBoxFormElement extends FormElement {

    public ListBoxFormElement(@NonNull ListBoxFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }
}
