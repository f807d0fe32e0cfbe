// Stand-in for the PDF SDK's AnnotationProperties (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public abstract class AnnotationProperties {

    public AnnotationProperties(int a0, int a1, float a2, float a3, com.pspdfkit.annotations.BorderStyle a4, java.util.List<java.lang.Integer> a5) {
    }
    public AnnotationProperties() {
    }

    public abstract void addPoint(android.graphics.PointF a0, android.graphics.Matrix a1, float a2);

    public abstract boolean applyAnnotation(com.pspdfkit.annotations.Annotation a0, android.graphics.Matrix a1, float a2, boolean a3);

    public abstract com.pspdfkit.annotations.Annotation createAnnotation(int a0, android.graphics.Matrix a1, float a2);

    public abstract void drawShape(android.graphics.Canvas a0, android.graphics.Paint a1, android.graphics.Paint a2, float a3);

    public abstract void finishPath();

    public abstract void setPoints(java.util.List<android.graphics.PointF> a0);

    public abstract boolean updateAnnotation(com.pspdfkit.annotations.Annotation a0, android.graphics.Matrix a1, float a2);

    public abstract void updateScale(android.graphics.Matrix a0, float a1);
}
