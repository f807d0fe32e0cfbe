package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.DocumentReference;
import com.pspdfkit.framework.NativeValueConverter;
import com.pspdfkit.framework.jni.NativeDateUtilities;
import com.pspdfkit.framework.jni.NativeDocumentMetadata;
import com.pspdfkit.framework.jni.NativeXMPMetadataRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata about a {@link PdfDocument PDF document}.
 */
public final class DocumentMetadata {

    /**
     * Standard metadata fields of the document information dictionary.
     */
    public static final String PDF_METADATA_TITLE = "Title";
    public static final String PDF_METADATA_AUTHOR = "Author";
    public static final String PDF_METADATA_SUBJECT = "Subject";
    public static final String PDF_METADATA_KEYWORDS = "Keywords";
    public static final String PDF_METADATA_CREATOR = "Creator";
    public static final String PDF_METADATA_PRODUCER = "Producer";
    public static final String PDF_METADATA_CREATION_DATE = "CreationDate";
    public static final String PDF_METADATA_MODIFICATION_DATE = "ModDate";

    /**
     * Strings denoting XMP metadata namespaces and their prefixes.
     */
    public static final String XMP_PDF_NAMESPACE = "http://ns.adobe.com/pdf/1.3/";
    public static final String XMP_DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";
    public static final String XMP_PDF_NAMESPACE_PREFIX = "pdf";
    public static final String XMP_DC_NAMESPACE_PREFIX = "dc";

    /**
     * Only these keys are mirrored into the cached standardMetadata map; set() keeps the cache in
     * step for them alone and requires their values to be strings.
     */
    private static final List<String> STANDARD_METADATA_KEYS = Arrays.asList(
        PDF_METADATA_TITLE,
        PDF_METADATA_AUTHOR,
        PDF_METADATA_SUBJECT,
        PDF_METADATA_KEYWORDS,
        PDF_METADATA_CREATOR,
        PDF_METADATA_PRODUCER,
        PDF_METADATA_CREATION_DATE,
        PDF_METADATA_MODIFICATION_DATE);

    /**
     * Convert PDF date string to Date.
     *
     * @param date The date string.
     * @return The date.
     */
    @Nullable
    public static Calendar pdfDateToDate(@NonNull String date) {
        // The parameter is marked non-null, yet a null argument still yields null rather than an
        // exception.
        if (date != null) {
            Date parsedDate = NativeDateUtilities.stringToPdfDate(date);
            // A string the native parser cannot read gives null instead of throwing.
            if (parsedDate != null) {
                // The Calendar takes the default time zone and locale; only its instant comes from
                // the parsed date.
                Calendar calendarFromDate = Calendar.getInstance();
                calendarFromDate.setTime(parsedDate);
                return calendarFromDate;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Convert Date to PDF date string.
     *
     * @param date The date.
     * @return The date string.
     */
    @Nullable
    public static String dateToPdfDate(@Nullable Calendar date) {
        if (date == null) {
            return null;
        } else {
            // Only the Calendar's instant is passed on, so its time zone setting is not carried
            // into the string.
            return NativeDateUtilities.pdfDateToString(date.getTime());
        }
    }

    /**
     * The native object wrapped by this class.
     */
    @NonNull
    private final NativeDocumentMetadata nativeDocumentMetadata;

    /**
     * Cached values of the standard metadata keys.
     */
    @NonNull
    private Map<String, String> standardMetadata;

    /**
     * True, when the document associated with this metadata object has write access.
     */
    private final boolean canEdit;

    /**
     * True, if the metadata were edited and need to be saved.
     */
    private boolean dirty = false;

    /**
     * The document associated with this metadata.
     */
    @NonNull
    private final DocumentReference document;

    public DocumentMetadata(@NonNull DocumentReference document, boolean canEditMetadata) {
        this.document = document;
        this.nativeDocumentMetadata = NativeDocumentMetadata.create(document.getNativeDocument());
        // The standard fields are read once here; later changes made outside set() are not seen by
        // the getters.
        this.standardMetadata = document.getNativeDocument().getMetadata();
        // When false, every setter throws before touching the native object or the dirty flag.
        this.canEdit = canEditMetadata;
    }


    /**
     * @return The title of the document, or null if not set.
     */
    @Nullable
    public final String getTitle() {
        // Served from the cache loaded at construction, so no native call is made here.
        return standardMetadata.get(PDF_METADATA_TITLE);
    }

    /**
     * @return The author of the document, or null if not set.
     */
    @Nullable
    public final String getAuthor() {
        return standardMetadata.get(PDF_METADATA_AUTHOR);
    }

    /**
     * @return The subject of the document, or null if not set.
     */
    @Nullable
    public final String getSubject() {
        return standardMetadata.get(PDF_METADATA_SUBJECT);
    }

    /**
     * @return The keywords associated with the document, or null if not set.
     */
    @Nullable
    public final String getKeywords() {
        return standardMetadata.get(PDF_METADATA_KEYWORDS);
    }

    /**
     * @return The creator of the document, or null if not set.
     */
    @Nullable
    public final String getCreator() {
        return standardMetadata.get(PDF_METADATA_CREATOR);
    }

    /**
     * @return The producer of the document, or null if not set.
     */
    @Nullable
    public final String getProducer() {
        return standardMetadata.get(PDF_METADATA_PRODUCER);
    }

    /**
     * @return The creation date of the document, or null if not set.
     */
    @Nullable
    public final String getCreationDate() {
        // The raw PDF date string is returned; pdfDateToDate turns it into a Calendar.
        return standardMetadata.get(PDF_METADATA_CREATION_DATE);
    }

    /**
     * @return The modification date of the document, or null if not set.
     */
    @Nullable
    public final String getModificationDate() {
        return standardMetadata.get(PDF_METADATA_MODIFICATION_DATE);
    }

    /**
     * Retrieves a map of all document metadata.
     *
     * @return Document metadata as a map.
     */
    @NonNull
    public final Map<String, PdfValue> getMetadata() {
        // The key list and the values are read under the same lock that setters hold, so no set()
        // can run between them.
        synchronized (this) {
            Map<String, PdfValue> metadata = new HashMap<>();
            // The trailing 0 is passed the same way in every native metadata call in this class.
            List<String> metadataKeys = nativeDocumentMetadata.getTopLevelKeysFromPDF(0);
            for (String key : metadataKeys) {
                // Each call builds a fresh map, so callers may modify the result without affecting
                // this object.
                PdfValue value = NativeValueConverter.toPdfValue(nativeDocumentMetadata.getFromPDF(key, 0));
                metadata.put(key, value);
            }
            return metadata;
        }
    }

    /**
     * @return True if there are pending changes to the metadata that should be saved to the file.
     */
    public final boolean isDirty() {
        synchronized (this) {
            return dirty;
        }
    }

    /**
     * Clears the "dirty" flag of this object.
     */
    public final void clearDirty() {
        synchronized (this) {
            dirty = false;
        }
    }

    /**
     * Get a metadata value from the PDF document.
     *
     * @param key The key identifying the metadata.
     * @return The metadata value or null if it does not exist.
     */
    @Nullable
    public final PdfValue get(@NonNull String key) {
        // Unlike getMetadata(), this read takes no lock.
        return NativeValueConverter.toPdfValue(nativeDocumentMetadata.getFromPDF(key, 0));
    }

    /**
     * Get the metadata object from PDF document's XMP.
     *
     * @param propertyName The XMP proprety name.
     * @param namespace    The namespace.
     * @return Metadata object, null if it doesn't exist or XMP metadata doesn't exist for given type.
     */
    @Nullable
    public final PdfValue getFromXmp(@NonNull String propertyName, @NonNull String namespace) {
        NativeXMPMetadataRecord nativeXmpRecord = nativeDocumentMetadata.getFromXMP(propertyName, namespace, 0);
        if (nativeXmpRecord != null) {
            // A single value is preferred; the list form is only checked when no single value
            // exists.
            if (nativeXmpRecord.getSingleValue() != null) {
                return new PdfValue(nativeXmpRecord.getSingleValue());
            } else if (nativeXmpRecord.getMultipleValues() != null) {
                // Each entry of the list becomes a dictionary PdfValue whose values are all
                // strings, giving a list of dictionaries.
                ArrayList<HashMap<String, String>> nativeDict = nativeXmpRecord.getMultipleValues();
                List<PdfValue> dictList = new ArrayList<>();
                for (HashMap<String, String> nativeItem : nativeDict) {
                    Map<String, PdfValue> dictItem = new HashMap<String, PdfValue>();
                    for (Map.Entry<String, String> nativeItemRecord : nativeItem.entrySet()) {
                        dictItem.put(nativeItemRecord.getKey(), new PdfValue(nativeItemRecord.getValue()));
                    }
                    dictList.add(new PdfValue(dictItem));
                }
                return new PdfValue(dictList);
            }
        }
        // Returned both when the property is absent and when the record holds neither form.
        return null;
    }

    /**
     * Saves a metadata value to the PDF document's XMP. This change is not written to disk until
     * the document is saved.
     *
     * @param propertyName        The XMP proprety name.
     * @param value               The string value of the XMP property.
     * @param namespace           The namespace used in XMP proprety.
     * @param namespacePrefixHint A preferable namespace prefix.
     */
    public final void setInXmp(@NonNull String propertyName, @Nullable String value, @NonNull String namespace, @NonNull String namespacePrefixHint) {
        // Checked before locking, because canEdit is final and never changes.
        if (!canEdit) {
            throw new UnsupportedOperationException("Document metadata are read-only!");
        }
        synchronized (this) {
            // Only a single string value can be written; the multiple-value slot is always null
            // here.
            nativeDocumentMetadata.setInXMP(propertyName, new NativeXMPMetadataRecord(value, null), namespace, namespacePrefixHint, 0);
            dirty = true;
        }
    }

    /**
     * Sets a metadata value. This change is not written to disk until the document is saved.
     *
     * @param key   The key identifying the metadata.
     * @param value      The value to set or null to remove the specified metadata value.
     */
    public final void set(@NonNull String key, @Nullable PdfValue value) {
        if (!canEdit) {
            throw new UnsupportedOperationException("Document metadata are read-only!");
        }
        synchronized (this) {
            // The native write comes before the type check, so a standard key given a non-string
            // value is still written natively and marked dirty nowhere before the exception is
            // thrown.
            nativeDocumentMetadata.setInPDF(key, NativeValueConverter.toNativeObject(value), 0);

            if (STANDARD_METADATA_KEYS.contains(key)) {
                // A null value removes the entry from the cache, keeping getters in line with the
                // removal.
                if (value == null) {
                    standardMetadata.remove(key);
                } else if (value.getType() == PdfValue.PdfValueType.STRING) {
                    standardMetadata.put(key, value.getString());
                } else {
                    throw new IllegalArgumentException("Predefined PDF values - e.g. author, creator, title, etc. - must be strings!");
                }
            }

            // Reached only when the write and any cache update succeeded.
            dirty = true;
        }
    }
}
