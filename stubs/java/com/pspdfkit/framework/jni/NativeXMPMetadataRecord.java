// Stand-in for the PDF engine's XMP metadata record (not served): called members only.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.HashMap;

public final class NativeXMPMetadataRecord {

    private final String singleValue;
    private final ArrayList<HashMap<String, String>> multipleValues;

    public NativeXMPMetadataRecord(String singleValue, ArrayList<HashMap<String, String>> multipleValues) {
        this.singleValue = singleValue;
        this.multipleValues = multipleValues;
    }

    public String getSingleValue() { return singleValue; }

    public ArrayList<HashMap<String, String>> getMultipleValues() { return multipleValues; }
}
