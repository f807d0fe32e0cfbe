// Stand-in for the PDF engine's page boxes (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativePdfBox {
    MEDIA_BOX, CROP_BOX, BLEED_BOX, TRIM_BOX, ART_BOX
}
