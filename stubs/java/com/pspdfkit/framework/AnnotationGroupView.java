// Stand-in for the PDF SDK's AnnotationGroupView (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.List;

/** One view that shows several annotations together. */
public class AnnotationGroupView extends android.widget.FrameLayout {
    @NonNull private final List<Annotation> annotations = new ArrayList<>();

    public AnnotationGroupView(android.content.Context context) {
        super(context);
    }

    public AnnotationGroupView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    /** The annotations this view shows. */
    @NonNull
    public List<Annotation> getAnnotations() {
        return annotations;
    }
}
