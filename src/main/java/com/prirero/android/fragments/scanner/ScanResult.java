/*
 * Holds a scan result read through Jackson: a header card block and a nav map that the scanner
 * bottom sheet shows.
 */
package com.prirero.android.fragments.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.data.CardBlockInfo;

import java.io.Serializable;
import java.util.HashMap;

public class ScanResult implements Serializable {

    private static final long serialVersionUID = -8796397756323513620L;

    /**
     * Transient, so Java serialization leaves it out and a copy restored that way has it null.
     */
    @JsonProperty("header")
    private transient CardBlockInfo headerCardBlock;

    @JsonProperty("nav")
    private HashMap<String, Object> nav;

    public CardBlockInfo getHeaderCardBlock() {
        return headerCardBlock;
    }

    public HashMap<String, Object> getNav() {
        return nav;
    }

    @Override
    public String toString() {
        return "ScanResult{" +
            "headerCardBlock=" + headerCardBlock +
            ", nav=" + nav +
            '}';
    }
}
