/*
 * Stored document that groups the PDF annotations belonging to one parent document. In memory,
 * text and highlight annotations sit in two separate lists. In JSON they are merged into one
 * "annotations" array and split back by type when read. Getters fill in values that are unset: the
 * owner comes from the active event's activated person, fp_type defaults to "note", type defaults
 * to "pdf", and timestamps come from the current time in seconds. None of these defaults are
 * written back to the fields.
 */
package com.prirero.android.models.pdf;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDocument;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class AnnotationsDocument extends PrireRoDocument {
    private static final long serialVersionUID = 1029308228866114242L;

    private static final String ANNOTATION_TYPE = "pdf";
    private static final String ANNOTATION_FP_TYPE = "note";


    protected String parentDocId;
    protected List<HighlightAnnotation> highlightAnnotations = new ArrayList<>();
    protected List<TextAnnotation> textAnnotations = new ArrayList<>();

    /**
     * Holds epoch seconds once set. While it is null, the timestamp getter substitutes the current
     * time.
     */
    protected Long timestamp;
    protected String fpOwner;
    protected String fpType;// Defaults to 'note' for all kinds of annotations.
    protected String type;

    @JsonIgnore
    public boolean hasAnnotations() {
        // True when either list has entries. getAnnotationsPersistent relies on this to write null
        // instead of an empty array.
        return !textAnnotations.isEmpty() || !highlightAnnotations.isEmpty();
    }

    @JsonProperty("parent_doc_id")
    public String getParentDocId() {
        return parentDocId;
    }

    public void setParentDocId(String parentDocId) {
        this.parentDocId = parentDocId;
    }

    @JsonIgnore
    public List<TextAnnotation> getTextAnnotations() {
        return textAnnotations;
    }

    public void setTextAnnotations(List<TextAnnotation> textAnnotations) {
        this.textAnnotations = textAnnotations;
    }

    @JsonIgnore
    public List<HighlightAnnotation> getHighlightAnnotations() {
        return highlightAnnotations;
    }

    public void setHighlightAnnotations(List<HighlightAnnotation> highlightAnnotations) {
        this.highlightAnnotations = highlightAnnotations;
    }

    @JsonProperty("annotations")
    public List<PdfAnnotation> getAnnotationsPersistent() {
        final List<PdfAnnotation> annotations;
        // A document with no annotations serializes "annotations" as null, not as an empty array.
        if (!hasAnnotations()) {
            annotations = null;
        } else {
            // Text annotations come first, then highlights, each keeping its own order. Reading
            // the array back regroups the entries by type, so the relative order between the two
            // kinds is not kept.
            annotations = new ArrayList<>(textAnnotations.size() + highlightAnnotations.size());
            annotations.addAll(textAnnotations);
            annotations.addAll(highlightAnnotations);
        }
        return annotations;
    }

    public void setAnnotationsPersistent(final List<PdfAnnotation> annotations) {
        if (annotations != null) {
            // Entries are appended to the existing lists instead of replacing them, so a second
            // call, or a call after setTextAnnotations, adds to what is there. Each cast depends
            // on the subclass reporting the matching AnnotationType, as TextAnnotation and
            // HighlightAnnotation do.
            for (PdfAnnotation pdfAnnotation : annotations) {
                if (pdfAnnotation.getAnnotationType() == AnnotationType.TEXT) {
                    textAnnotations.add((TextAnnotation) pdfAnnotation);
                } else if (pdfAnnotation.getAnnotationType() == AnnotationType.HIGHLIGHT) {
                    highlightAnnotations.add((HighlightAnnotation) pdfAnnotation);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @JsonProperty("fp_owner")
    String getFpOwnerPersistent() {
        // With no owner read from JSON, the owner is looked up again from the active event on
        // every serialization. The result is not stored in fpOwner.
        return fpOwner != null ? fpOwner : PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson().getId();
    }

    @SuppressWarnings("unused")
    @JsonProperty("fp_owner")
    void setDocumentOwnerPersistent(String documentOwner) {
        this.fpOwner = documentOwner;
    }


    @SuppressWarnings("unused")
    @JsonProperty("fp_type")
    String getFpTypePersistent() {
        return fpType != null ? fpType : ANNOTATION_FP_TYPE;
    }

    @SuppressWarnings("unused")
    void setFpTypePersistent(String fpType) {
        this.fpType = fpType;
    }


    @SuppressWarnings("unused")
    @JsonProperty("timestamp")
    Long getTimestampPersistent() {
        // Falls back to the current time in whole seconds, for example 12,345 ms becomes 12.
        // Because it is not saved, each serialization of an unset timestamp gives a new value.
        return timestamp != null ? timestamp : DateTime.now().getMillis() / 1000;
    }

    @SuppressWarnings("unused")
    void setTimestampPersistent(Long timestamp) {
        this.timestamp = timestamp;
    }


    @SuppressWarnings("unused")
    @JsonProperty("timestamp_edited")
    Long getTimestampEditedPersistent() {
        // There is no backing field, so every write stamps the current time in seconds.
        // PdfAnnotation's timestamp is in milliseconds.
        return DateTime.now().getMillis() / 1000;
    }


    @SuppressWarnings("unused")
    @JsonProperty("type")
    String getTypePersistent() {
        return type != null ? type : ANNOTATION_TYPE;
    }

    @SuppressWarnings("unused")
    void setTypePersistent(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Only textAnnotations is printed under the "annotations" label.
        return MoreObjects.toStringHelper(this)
                .add("_id", id)
                .add("timestamp", timestamp)
                .add("parentDocId", parentDocId)
                .add("annotations", textAnnotations)
                .toString();
    }

}
