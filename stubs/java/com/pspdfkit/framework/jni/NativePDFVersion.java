// Stand-in for the PDF engine's PDF version (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativePDFVersion {

    public final byte majorVersion;
    public final byte minorVersion;

    public NativePDFVersion(byte majorVersion, byte minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }
}
