// Stand-in for the PDF engine's text comparison flags (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativeCompareOptionsFlags {
    CASE_INSENSITIVE, DIACRITIC_INSENSITIVE
}
