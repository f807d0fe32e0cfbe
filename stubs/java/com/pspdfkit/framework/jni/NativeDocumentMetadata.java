// Stand-in for the PDF engine's metadata access (not served): called members only.
// Holds the PDF info dictionary and the XMP records in memory for the document it was created for.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.HashMap;

public final class NativeDocumentMetadata {

    private final HashMap<String, NativePDFObject> pdf = new HashMap<>();
    private final HashMap<String, NativeXMPMetadataRecord> xmp = new HashMap<>();

    private NativeDocumentMetadata() {
    }

    public static NativeDocumentMetadata create(NativeDocument document) {
        return new NativeDocumentMetadata();
    }

    public synchronized NativePDFObject getFromPDF(String key, int provider) { return pdf.get(key); }

    public synchronized void setInPDF(String key, NativePDFObject value, int provider) {
        if (value == null) pdf.remove(key); else pdf.put(key, value);
    }

    public synchronized ArrayList<String> getTopLevelKeysFromPDF(int provider) { return new ArrayList<>(pdf.keySet()); }

    public synchronized NativeXMPMetadataRecord getFromXMP(String propertyName, String namespace, int provider) {
        return xmp.get(namespace + "\u0000" + propertyName);
    }

    public synchronized void setInXMP(String propertyName, NativeXMPMetadataRecord record, String namespace, String prefixHint, int provider) {
        xmp.put(namespace + "\u0000" + propertyName, record);
    }
}
