// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document;

/** The boxes a PDF page defines. */
public enum PdfBox {
    MEDIA_BOX, CROP_BOX, BLEED_BOX, TRIM_BOX, ART_BOX
}
