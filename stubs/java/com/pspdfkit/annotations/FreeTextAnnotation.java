// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class FreeTextAnnotation extends Annotation {

    private float textSize = 16f;
    private int fillColor;

    public FreeTextAnnotation(int pageIndex, @NonNull RectF boundingBox, @Nullable String contents) {
        super(AnnotationType.FREETEXT, pageIndex);
        setBoundingBox(boundingBox);
        this.contents = contents;
    }

    public float getTextSize() { return textSize; }

    public void setTextSize(float textSize) { this.textSize = textSize; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int fillColor) { this.fillColor = fillColor; }

    public int getRotation() { return getInternal().getRotation(); }

    /**
     * Always NORMAL in this stub, unlike the SDK, which returns the blend mode set on the
     * annotation.
     */
    @NonNull
    public BlendMode getBlendMode() { return BlendMode.NORMAL; }

    @Override
    Annotation copyProperties() {
        FreeTextAnnotation copy = new FreeTextAnnotation(pageIndex, boundingBox, contents);
        copy.textSize = textSize;
        copy.fillColor = fillColor;
        return copy;
    }
}
