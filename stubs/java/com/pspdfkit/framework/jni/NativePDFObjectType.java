// Stand-in for the PDF engine's PDF object types (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativePDFObjectType {
    NULLOBJ, BOOLEAN, INTEGER, DOUBLE, STRING, NAME, ARRAY, DICTIONARY
}
