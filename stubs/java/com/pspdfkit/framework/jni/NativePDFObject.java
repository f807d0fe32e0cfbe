// Stand-in for the PDF engine's PDF object (not served): called members only.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.HashMap;

public final class NativePDFObject {

    private final NativePDFObjectType type;
    private final Object value;

    private NativePDFObject(NativePDFObjectType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static NativePDFObject createBool(boolean value) { return new NativePDFObject(NativePDFObjectType.BOOLEAN, value); }

    public static NativePDFObject createInteger(long value) { return new NativePDFObject(NativePDFObjectType.INTEGER, value); }

    public static NativePDFObject createDouble(double value) { return new NativePDFObject(NativePDFObjectType.DOUBLE, value); }

    public static NativePDFObject createString(String value) { return new NativePDFObject(NativePDFObjectType.STRING, value); }

    public static NativePDFObject createArray(ArrayList<NativePDFObject> value) { return new NativePDFObject(NativePDFObjectType.ARRAY, value); }

    public static NativePDFObject createDictionary(HashMap<String, NativePDFObject> value) { return new NativePDFObject(NativePDFObjectType.DICTIONARY, value); }

    public NativePDFObjectType type() { return type; }

    public boolean booleanValue() { return value instanceof Boolean && (Boolean) value; }

    public long integerValue() { return value instanceof Number ? ((Number) value).longValue() : 0L; }

    public double doubleValue() { return value instanceof Number ? ((Number) value).doubleValue() : 0d; }

    public String stringValue() { return value instanceof String ? (String) value : null; }

    @SuppressWarnings("unchecked")
    public ArrayList<NativePDFObject> arrayValue() { return type == NativePDFObjectType.ARRAY ? (ArrayList<NativePDFObject>) value : null; }

    @SuppressWarnings("unchecked")
    public HashMap<String, NativePDFObject> dictionaryValue() { return type == NativePDFObjectType.DICTIONARY ? (HashMap<String, NativePDFObject>) value : null; }
}
