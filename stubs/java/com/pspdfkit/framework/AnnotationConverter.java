// Stand-in for the PDF SDK's AnnotationConverter (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class AnnotationConverter {

    public static Object convert(com.pspdfkit.annotations.FreeTextAnnotation annotation) { return null; }

    public static Object convert(com.pspdfkit.annotations.NoteAnnotation annotation) { return null; }

    public static Object convert(com.pspdfkit.annotations.TextMarkupAnnotation annotation) { return null; }

    public static Object createAddEdit(com.pspdfkit.annotations.InkAnnotation annotation) { return null; }

    public static Object createRemoveEdit(com.pspdfkit.annotations.Annotation annotation) { return null; }

    public static Object toCreateChange(com.pspdfkit.annotations.Annotation annotation) { return null; }

    public static Object toDeleteChange(com.pspdfkit.annotations.Annotation annotation) { return null; }
}
