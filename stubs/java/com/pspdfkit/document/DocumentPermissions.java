// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document;

/** What a document's owner allows a reader to do. */
public enum DocumentPermissions {
    PRINTING, MODIFICATION, EXTRACT, ANNOTATIONS_AND_FORMS, FILL_FORMS, EXTRACT_ACCESSIBILITY, ASSEMBLE, PRINT_HIGH_QUALITY
}
