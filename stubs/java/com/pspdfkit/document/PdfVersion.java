// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document;

/** A PDF version number such as 1.7. */
public final class PdfVersion {
    private final int majorVersion;
    private final int minorVersion;

    public PdfVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    static PdfVersion parse(String version) {
        String[] parts = version.split("\\.");
        try {
            return new PdfVersion(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        } catch (NumberFormatException e) {
            return new PdfVersion(1, 4);
        }
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    /** Longest encryption key in bits that this version allows: 40 up to 1.3, 128 up to 1.6, 256 after. */
    public int getMaxEncryptionKeyLength() {
        int v = majorVersion * 10 + minorVersion;
        return v <= 13 ? 40 : v <= 16 ? 128 : 256;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfVersion && ((PdfVersion) o).majorVersion == majorVersion
                && ((PdfVersion) o).minorVersion == minorVersion;
    }

    @Override
    public int hashCode() {
        return majorVersion * 31 + minorVersion;
    }

    @Override
    public String toString() {
        return majorVersion + "." + minorVersion;
    }
}
