// Stand-in for the PDF engine's licence features (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativeLicenseFeatures {
    ANNOTATION_EDITING, TEXT_SELECTION, INDEXED_FTS, PDF_CREATION, DOCUMENT_EDITING, ACRO_FORMS, DIGITAL_SIGNATURES,
    ANNOTATION_REPLIES, IMAGE_DOCUMENT
}
