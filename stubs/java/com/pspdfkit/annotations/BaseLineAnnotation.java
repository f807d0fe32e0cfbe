// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public abstract class BaseLineAnnotation extends Annotation {

    int fillColor;
    BorderStyle lineStyle = BorderStyle.SOLID;
    List<Integer> dashArray;

    protected BaseLineAnnotation(@NonNull AnnotationType type, int pageIndex) {
        super(type, pageIndex);
    }

    public float getLineWidth() { return getBorderWidth(); }

    public void setLineWidth(float lineWidth) { setBorderWidth(lineWidth); }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int fillColor) { this.fillColor = fillColor; }

    @NonNull
    public BorderStyle getLineStyle() { return lineStyle; }

    public void setLineStyle(@NonNull BorderStyle lineStyle) { this.lineStyle = lineStyle; }

    @Nullable
    public List<Integer> getDashArray() { return dashArray; }

    public void setDashArray(@Nullable List<Integer> dashArray) { this.dashArray = dashArray; }

    void copyLineTo(BaseLineAnnotation other) {
        other.fillColor = fillColor;
        other.lineStyle = lineStyle;
        other.dashArray = dashArray;
    }
}
