// Stand-in for the PDF SDK's AnnotationConverter (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AnnotationConverter {

    public static Object convert(com.pspdfkit.annotations.FreeTextAnnotation a0) { return null; }

    public static Object convert(com.pspdfkit.annotations.NoteAnnotation a0) { return null; }

    public static Object convert(com.pspdfkit.annotations.TextMarkupAnnotation a0) { return null; }

    public static Object createAddEdit(com.pspdfkit.annotations.InkAnnotation a0) { return null; }

    public static Object createRemoveEdit(com.pspdfkit.annotations.Annotation a0) { return null; }

    public static Object toCreateChange(com.pspdfkit.annotations.Annotation a0) { return null; }

    public static Object toDeleteChange(com.pspdfkit.annotations.Annotation a0) { return null; }
}
