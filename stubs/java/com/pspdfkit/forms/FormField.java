// Stand-in for the PDF SDK's forms model (not served): called members only.
package com.pspdfkit.forms;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeFormField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FormField {

    /** Index of the document provider the field belongs to. */
    public final int providerIndex;
    public final int documentProviderIndex;
    @NonNull private final NativeFormField nativeFormField;
    @NonNull private List<FormElement> formElements = Collections.emptyList();

    public FormField(int providerIndex, @NonNull NativeFormField nativeFormField) {
        this.providerIndex = providerIndex;
        this.documentProviderIndex = providerIndex;
        this.nativeFormField = nativeFormField;
    }

    @NonNull
    public NativeFormField getNativeFormField() { return nativeFormField; }

    @NonNull
    public FormType getType() {
        try {
            return FormType.valueOf(nativeFormField.getType().name());
        } catch (IllegalArgumentException e) {
            return FormType.UNDEFINED;
        }
    }

    @NonNull
    public String getFullyQualifiedName() { return nativeFormField.getFullyQualifiedName(); }

    /** Object numbers of the field's widget annotations. */
    @NonNull
    public List<Integer> getAnnotationObjectNumbers() { return nativeFormField.getAnnotationObjectNumbers(); }

    @NonNull
    public List<FormElement> getFormElements() { return formElements; }

    public void setFormElements(@NonNull List<FormElement> formElements) { this.formElements = new ArrayList<>(formElements); }
}
