// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

/** A PDF object value: null, boolean, number, string, array or dictionary. */
public class PdfValue {
    public enum PdfValueType {
        NULLOBJ, BOOLEAN, INTEGER, DOUBLE, STRING, ARRAY, DICTIONARY
    }

    private final PdfValueType type;
    @Nullable private final Object value;

    public PdfValue() {
        this(PdfValueType.NULLOBJ, null);
    }

    public PdfValue(boolean value) {
        this(PdfValueType.BOOLEAN, value);
    }

    public PdfValue(long value) {
        this(PdfValueType.INTEGER, value);
    }

    public PdfValue(double value) {
        this(PdfValueType.DOUBLE, value);
    }

    public PdfValue(String value) {
        this(PdfValueType.STRING, value);
    }

    public PdfValue(List<PdfValue> value) {
        this(PdfValueType.ARRAY, value);
    }

    public PdfValue(Map<String, PdfValue> value) {
        this(PdfValueType.DICTIONARY, value);
    }

    private PdfValue(PdfValueType type, @Nullable Object value) {
        this.type = type;
        this.value = value;
    }

    public PdfValueType getType() {
        return type;
    }

    public boolean getBoolean() {
        return type == PdfValueType.BOOLEAN && (Boolean) value;
    }

    public long getLong() {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double getDouble() {
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    @Nullable
    public String getString() {
        return type == PdfValueType.STRING ? (String) value : null;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public List<PdfValue> getArray() {
        return type == PdfValueType.ARRAY ? (List<PdfValue>) value : null;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public Map<String, PdfValue> getDictionary() {
        return type == PdfValueType.DICTIONARY ? (Map<String, PdfValue>) value : null;
    }

    @Override
    public String toString() {
        return "PdfValue{" + type + ": " + value + "}";
    }
}
