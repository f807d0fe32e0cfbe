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

    /** Object numbers of the field's widget annotations: the stand-in engine reads none. */
    public java.util.ArrayList<Integer> getAnnotationObjectNumbers() { return new java.util.ArrayList<>(); }

    /** The page of a widget annotation, or null when unknown. */
    public Integer getPageForAnnotation(Integer objectNumber) { return null; }

    public String getFullyQualifiedName() { return fullyQualifiedName; }
}
