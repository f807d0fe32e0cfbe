// Stand-in for the PDF SDK's AnnotationTool (not served): called members only.

package com.pspdfkit.ui.special_mode.controller;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public enum AnnotationTool {
    CIRCLE, ERASER, FREETEXT, HIGHLIGHT, IMAGE, INK, LINE, NONE, NOTE, POLYGON, POLYLINE, SQUARE, SQUIGGLY, STRIKEOUT, UNDERLINE;

    public static Object fromAnnotationType(com.pspdfkit.annotations.AnnotationType a0) { return null; }

    public Object toAnnotationType() { return null; }
}
