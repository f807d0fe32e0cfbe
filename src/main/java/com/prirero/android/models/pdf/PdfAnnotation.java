/*
 * Base class for PDF annotations stored as JSON. Jackson picks the subclass from the "type"
 * property (text or highlight), and because that property stays visible, setTypePersistent also
 * receives it. The page is zero-based in memory and one-based when stored. The coordinate helpers
 * convert between screen and stored space: stored values are half the screen values, and y is
 * measured from the opposite edge of the page.
 */
package com.prirero.android.models.pdf;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import org.joda.time.DateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = PdfAnnotation.ANNOTATION_TYPE_PROPERTY_NAME, visible = true)
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = TextAnnotation.class, name = AnnotationType.Constants.text),
        @JsonSubTypes.Type(value = HighlightAnnotation.class, name = AnnotationType.Constants.highlight)
})
public abstract class PdfAnnotation implements Serializable {
    private static final long serialVersionUID = -1791986332052257948L;
    // Added when writing and removed when reading, so page 0 in memory is stored as 1.
    private static final int DB_PAGE_OFFSET = 1;
    // Sentinel for an unknown page. It serializes as a null page, and a null page reads back as
    // this value.
    private static final int UNDEFINED_PAGE = -1;
    public static final String ANNOTATION_TYPE_PROPERTY_NAME = "type";


    protected static int MINIMUM_VALID_POSITION = 0;
    protected String typePersistent;
    protected int page = UNDEFINED_PAGE;

    protected float fromDbYtoScreenY(final Float yPersistent, final Float pageHeight) {
        // Inverse of fromScreenYtoDbY: stored 350 with pageHeight 1000 gives 1000 - 700 = 300.
        // Both parameters are boxed, so a null argument throws NullPointerException on unboxing.
        return pageHeight - yPersistent * 2.0f;
    }

    protected float fromScreenYtoDbY(final float y, final float  pageHeight) {
        return (pageHeight - y) / 2.0f;
    }

    protected float fromScreenXtoDbX(final float x) {
        return x / 2.0f;
    }

    protected float fromDbXtoScreenX(final float x) {
        return x * 2.0f;
    }

    @JsonIgnore
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @JsonProperty("page")
    Integer getPagePersistent() {
        // For example, page 4 is stored as 5, and UNDEFINED_PAGE writes null.
        return page != UNDEFINED_PAGE ? page + DB_PAGE_OFFSET : null;
    }

    void setPagePersistent(Integer page) {
        this.page = page != null ? page - DB_PAGE_OFFSET : UNDEFINED_PAGE;
    }


    @JsonProperty("type")
    String getTypePersistent() {
        // When no type was read from JSON, the subclass's own AnnotationType name is used.
        return typePersistent != null ? typePersistent : getAnnotationType().getStringValue();
    }

    void setTypePersistent(String type) {
        this.typePersistent = type;
    }

    @SuppressWarnings("unused")
    @JsonProperty("timestamp")
    public long getLastEditTimeStampPersistent() {
        // Recomputed in milliseconds on each serialization, unlike AnnotationsDocument's
        // timestamps, which are in seconds.
        return DateTime.now().getMillis();
    }

    @NonNull
    protected abstract AnnotationType getAnnotationType();
}
