package com.pspdfkit.framework;

import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfValue;
import com.pspdfkit.framework.jni.NativePDFObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for conversion between Java- and native-side PDF value objects.
 */
public final class NativeValueConverter {

    /**
     * Create a new public {@link PdfValue} that holds a copy of the given native PDF object's value.
     *
     * @param nativePDFObject The native PDF object to retrieve the data from.
     * @return A new instance of {@link PdfValue} that holds the value of the given native PDF object.
     */
    @Nullable
    public static PdfValue toPdfValue(@Nullable NativePDFObject nativePDFObject) {
        // Null input maps to null, not to a PdfValue holding a null object.
        if (nativePDFObject == null) {
            return null;
        }

        // Conversion is recursive for arrays and dictionaries; each nested value is converted with
        // this same method.
        switch (nativePDFObject.type()) {
            case BOOLEAN:
                return new PdfValue(nativePDFObject.booleanValue());
            case INTEGER:
                return new PdfValue(nativePDFObject.integerValue());
            case DOUBLE:
                return new PdfValue(nativePDFObject.doubleValue());
            case STRING:
            // Names and strings both become string values, so the distinction between them is lost
            // in the result.
            case NAME:
                final String nativeValue = nativePDFObject.stringValue();
                // A missing native string becomes an empty PdfValue instead of null.
                return (nativeValue == null) ? new PdfValue() : new PdfValue(nativeValue);
            case ARRAY:
                final List<NativePDFObject> nativeArray = nativePDFObject.arrayValue();
                if (nativeArray != null) {
                    final List<PdfValue> newArray = new ArrayList<>();
                    for (NativePDFObject nativeElement : nativeArray) {
                        // Null elements are kept, so the converted list has the same size and
                        // order as the native array.
                        newArray.add(toPdfValue(nativeElement));
                    }
                    return new PdfValue(newArray);
                }
                // A null native array or dictionary breaks out to the final null return, unlike
                // the empty PdfValue used for unknown types.
                break;
            case DICTIONARY:
                final Map<String, NativePDFObject> nativeDict = nativePDFObject.dictionaryValue();
                if (nativeDict != null) {
                    final Map<String, PdfValue> newDict = new HashMap<>();
                    for (Map.Entry<String, NativePDFObject> nativeEntry : nativeDict.entrySet()) {
                        newDict.put(nativeEntry.getKey(), toPdfValue(nativeEntry.getValue()));
                    }
                    return new PdfValue(newDict);
                }
                break;
            default:
                // Unrecognised native types become an empty PdfValue rather than failing.
                return new PdfValue();
        }

        return null;
    }

    /**
     * Create a new native PDF object that holds a copy of the given {@link PdfValue}'s value.
     *
     * @param pdfValue The {@link PdfValue} instance to retrieve the data from.
     * @return A new instance of {@link NativePDFObject} that holds the value of the given {@link PdfValue}.
     * @throws IllegalArgumentException when the given PdfValue's type is unsupported. The following types are supported:
     *                                  {@link PdfValue.DataType#NULLOBJ}, {@link PdfValue.DataType#BOOLEAN}, {@link PdfValue.DataType#INTEGER},
     *                                  {@link PdfValue.DataType#ARRAY}, {@link PdfValue.DataType#DICTIONARY}, {@link PdfValue.DataType#STRING},
     *                                  and {@link PdfValue.DataType#DOUBLE}.
     */
    @Nullable
    public static NativePDFObject toNativeObject(@Nullable PdfValue pdfValue) {
        // Both null input and the NULLOBJ type produce a null native object.
        if (pdfValue == null) {
            return null;
        }

        switch (pdfValue.getType()) {
            case NULLOBJ:
                return null;
            case BOOLEAN:
                return NativePDFObject.createBool(pdfValue.getBoolean());
            case STRING:
                return NativePDFObject.createString(pdfValue.getString());
            case INTEGER:
                return NativePDFObject.createInteger(pdfValue.getLong());
            case DOUBLE:
                return NativePDFObject.createDouble(pdfValue.getDouble());
            case ARRAY:
                final ArrayList<NativePDFObject> newArray = new ArrayList<>();
                for (PdfValue arrayValue : pdfValue.getArray()) {
                    // Nested null values come back as null elements, so positions are preserved.
                    newArray.add(toNativeObject(arrayValue));
                }
                return NativePDFObject.createArray(newArray);
            case DICTIONARY:
                final HashMap<String, NativePDFObject> newDictionary = new HashMap<>();
                for (Map.Entry<String, PdfValue> entry : pdfValue.getDictionary().entrySet()) {
                    newDictionary.put(entry.getKey(), toNativeObject(entry.getValue()));
                }
                return NativePDFObject.createDictionary(newDictionary);
        }

        // Reached for any type not listed in the switch.
        throw new IllegalArgumentException("PdfValue type " + pdfValue.getType() + " cannot be serialized to native!");
    }

}
