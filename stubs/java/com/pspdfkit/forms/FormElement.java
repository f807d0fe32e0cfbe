// Stand-in for the PDF SDK's forms model (not served): called members only.
package com.pspdfkit.forms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;

public abstract class FormElement {

    @NonNull private final FormField formField;
    @NonNull private final WidgetAnnotation annotation;
    @Nullable private FormElement previousElement;
    @Nullable private FormElement nextElement;

    protected FormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        this.formField = formField;
        this.annotation = annotation;
    }

    @NonNull
    public FormField getFormField() { return formField; }

    @NonNull
    public WidgetAnnotation getAnnotation() { return annotation; }

    @NonNull
    public FormType getType() { return formField.getType(); }

    @NonNull
    public String getName() {
        String fqn = formField.getFullyQualifiedName();
        return fqn.substring(fqn.lastIndexOf('.') + 1);
    }

    /**
     * Always false in this stub, unlike the SDK's FormElement, which reports whether its form
     * field is flagged read-only.
     */
    public boolean isReadOnly() { return false; }

    @Nullable
    public FormElement getPreviousElement() { return previousElement; }

    public void setPreviousElement(@Nullable FormElement previousElement) { this.previousElement = previousElement; }

    @Nullable
    public FormElement getNextElement() { return nextElement; }

    public void setNextElement(@Nullable FormElement nextElement) { this.nextElement = nextElement; }
}
