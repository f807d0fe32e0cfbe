/*
 * Defines the two annotation kinds and their wire names. The strings live in Constants so they are
 * compile-time constants and can be used in annotation attributes, such as PdfAnnotation's
 * JsonSubTypes names.
 */
package com.prirero.android.models.pdf;

public enum AnnotationType {
    TEXT(Constants.text), HIGHLIGHT(Constants.highlight);

    private final String stringValue;

    AnnotationType(final String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public static class Constants {
        public final static String text = "text";
        public final static String highlight = "highlight";
    }
}
