// Stand-in for the PDF engine's appearance stream options (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativeAPStreamGenerationOptions {
    STORE_APPEARANCE_STREAM, USE_FONT_SUBSETTING
}
