// Stand-in for the PDF SDK's TextAnnotationView (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class TextAnnotationView extends android.support.v7.widget.AppCompatEditText {
    /** True when the text keeps its size and the view does not scale it. */
    public boolean fixedSize;

    public TextAnnotationView(android.content.Context a0, com.pspdfkit.configuration.PdfConfiguration a1) {
        super(a0);
    }

    public TextAnnotationView(android.content.Context a0) {
        super(a0);
    }

    public TextAnnotationView(android.content.Context a0, android.util.AttributeSet a1) {
        super(a0, a1);
    }

    public boolean applyPendingMatrix() { return false; }

    public com.pspdfkit.annotations.FreeTextAnnotation getAnnotation() { return null; }

    public int getAnnotationBackgroundColor() { return 0; }

    public boolean isEditing() { return false; }

    public void recycle() {}

    public void refresh() {}

    public void resetTransform() {}

    public void setAnnotation(com.pspdfkit.annotations.FreeTextAnnotation a0) {}

    public void setChangeListener(AnnotationView.ChangeListener<com.pspdfkit.annotations.FreeTextAnnotation> a0) {}

    public void setDrawBackground(boolean a0) {}

    public void setTransform(android.graphics.Matrix a0, float a1) {}

    public void setUseAlpha(boolean a0) {}
}
