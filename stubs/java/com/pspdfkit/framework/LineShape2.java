// Stand-in for the PDF SDK's LineShape2 (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class LineShape2 {

    public LineShape2(int a0, int a1, float a2, float a3, com.pspdfkit.annotations.BorderStyle a4, java.util.List<java.lang.Integer> a5, android.support.v4.util.Pair<com.pspdfkit.annotations.LineEndType,com.pspdfkit.annotations.LineEndType> a6) {
    }
    public LineShape2() {
    }

    public void addPoint(android.graphics.PointF a0, android.graphics.Matrix a1, float a2) {}

    public com.pspdfkit.annotations.Annotation createAnnotation(int a0, android.graphics.Matrix a1, float a2) { return null; }

    public boolean updateAnnotation(com.pspdfkit.annotations.Annotation a0, android.graphics.Matrix a1, float a2) { return false; }
}
