// Stand-in for the PDF SDK's AnnotationDefaults (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Which annotations a page shows as views of its annotation layer rather than in its rendered image. */
public class AnnotationDefaults {
    /** Types the layer shows by default: none, the page image shows every type. */
    public static final Set<AnnotationType> DEFAULT_LAYER_TYPES =
            Collections.unmodifiableSet(EnumSet.noneOf(AnnotationType.class));

    /** Whether the annotation can be shown as a view for a while: an attached one can. */
    public static boolean canUseLayer(@NonNull Annotation annotation) {
        return annotation.isAttached();
    }
}
