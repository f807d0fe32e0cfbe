// Stand-in for the PDF engine's form field creation result (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativeFormFieldCreationResult {

    private final NativeFormField createdFormField;
    private final String errorMessage;

    public NativeFormFieldCreationResult(NativeFormField createdFormField, String errorMessage) {
        this.createdFormField = createdFormField;
        this.errorMessage = errorMessage;
    }

    public NativeFormField getCreatedFormField() { return createdFormField; }

    public String getErrorMessage() { return errorMessage; }
}
