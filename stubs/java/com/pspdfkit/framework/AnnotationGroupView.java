// Stand-in for the PDF SDK's AnnotationGroupView (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.List;

/** One view that shows several annotations together. */
public class AnnotationGroupView extends android.widget.FrameLayout {
    @NonNull private final List<Annotation> annotations = new ArrayList<>();

    public AnnotationGroupView(android.content.Context a0) {
        super(a0);
    }

    public AnnotationGroupView(android.content.Context a0, android.util.AttributeSet a1) {
        super(a0, a1);
    }

    /** The annotations this view shows. */
    @NonNull
    public List<Annotation> getAnnotations() {
        return annotations;
    }
}
