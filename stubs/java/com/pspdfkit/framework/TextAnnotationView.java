// Stand-in for the PDF SDK's TextAnnotationView (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class TextAnnotationView extends android.support.v7.widget.AppCompatEditText {
    /** True when the text keeps its size and the view does not scale it. */
    public boolean fixedSize;

    public TextAnnotationView(android.content.Context context, com.pspdfkit.configuration.PdfConfiguration configuration) {
        super(context);
    }

    public TextAnnotationView(android.content.Context context) {
        super(context);
    }

    public TextAnnotationView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean applyPendingMatrix() { return false; }

    public com.pspdfkit.annotations.FreeTextAnnotation getAnnotation() { return null; }

    public int getAnnotationBackgroundColor() { return 0; }

    public boolean isEditing() { return false; }

    public void recycle() {}

    public void refresh() {}

    public void resetTransform() {}

    public void setAnnotation(com.pspdfkit.annotations.FreeTextAnnotation annotation) {}

    public void setChangeListener(AnnotationView.ChangeListener<com.pspdfkit.annotations.FreeTextAnnotation> listener) {}

    public void setDrawBackground(boolean drawBackground) {}

    public void setTransform(android.graphics.Matrix matrix, float scale) {}

    public void setUseAlpha(boolean useAlpha) {}
}
