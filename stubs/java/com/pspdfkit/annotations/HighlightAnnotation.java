// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

public class HighlightAnnotation extends TextMarkupAnnotation {

    public HighlightAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(AnnotationType.HIGHLIGHT, pageIndex, rects);
    }

    @Override
    Annotation copyProperties() { return new HighlightAnnotation(pageIndex, getRects()); }
}
