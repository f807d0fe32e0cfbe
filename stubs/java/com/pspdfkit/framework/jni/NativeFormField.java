// Stand-in for the PDF engine's form field (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativeFormField {

    private final NativeFormType type;
    private final String fullyQualifiedName;

    public NativeFormField(NativeFormType type, String fullyQualifiedName) {
        this.type = type;
        this.fullyQualifiedName = fullyQualifiedName;
    }

    public NativeFormType getType() { return type; }

    public String getFullyQualifiedName() { return fullyQualifiedName; }
}
