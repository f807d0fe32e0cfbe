/*
 * Text note annotation placed at one point on a PDF page, with contents, an icon name and an
 * Android ARGB icon colour. The position is kept in stored coordinates, pos_x and pos_y. getX/setX
 * and getY/setY convert to and from screen coordinates through the PdfAnnotation helpers, and y
 * needs the page height because it is flipped.
 */
package com.prirero.android.models.pdf;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;

public class TextAnnotation extends PdfAnnotation {
    private static final long serialVersionUID = 7347822191440624523L;

    protected Float xPersistent;
    protected Float yPersistent;
    /**
     * Starts empty rather than null, so a new note serializes contents as an empty string.
     */
    protected String content = "";
    private String iconName;
    /**
     * The same full-alpha yellow as HighlightAnnotation's default colour.
     */
    private int androidIconColour = 0xfffced8c;

    @Override
    @NonNull
    protected AnnotationType getAnnotationType() {
        return AnnotationType.TEXT;
    }

    @JsonProperty("contents")
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @JsonProperty("iconName")
    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    @JsonProperty("androidIconColour")
    public int getAndroidIconColour() {
        return androidIconColour;
    }

    public void setAndroidIconColour(int iconColour) {
        this.androidIconColour = iconColour;
    }

    @JsonIgnore
    public Float getX() {
        // Unboxes xPersistent, so calling this before a position is set throws
        // NullPointerException. A stored x of 100 gives a screen x of 200.
        return fromDbXtoScreenX(xPersistent);
    }

    public void setX(float x) {
        this.xPersistent = fromScreenXtoDbX(x);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("page", page)
                .add("xPersistent", xPersistent)
                .add("yPersistent", yPersistent)
                .add("content",content)
                .toString();
    }
    
    public Float getY(final Float pageHeight) {
        final float screenY = fromDbYtoScreenY(yPersistent, pageHeight);
        return screenY;
    }

    public void setY(final float y, final float pageHeight) {
        // For example, screen y 300 on a page 1000 high is stored as 350.
        this.yPersistent = fromScreenYtoDbY(y, pageHeight);
    }

    @JsonProperty("pos_x")
    public Float getXPersistent() {
        return xPersistent;
    }

    public void setXPersistent(Float positionX) {
        // A null position from JSON becomes 0 instead of staying null, and the same applies to
        // pos_y below.
        this.xPersistent = positionX != null ? positionX : MINIMUM_VALID_POSITION;
    }

    @JsonProperty("pos_y")
    public Float getYPersistent() {
        return yPersistent;
    }

    public void setYPersistent(Float positionY) {
        this.yPersistent = positionY != null ? positionY : MINIMUM_VALID_POSITION;
    }
}
