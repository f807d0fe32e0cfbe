// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class TextMarkupAnnotation extends Annotation {

    private final List<RectF> rects = new ArrayList<>();
    private String highlightedText;

    protected TextMarkupAnnotation(@NonNull AnnotationType type, int pageIndex, @NonNull List<RectF> rects) {
        super(type, pageIndex);
        setRects(rects);
    }

    @NonNull
    public List<RectF> getRects() { return new ArrayList<>(rects); }

    /** The rects and the bounding box around them. */
    public void setRects(@NonNull List<RectF> rects) {
        this.rects.clear();
        RectF union = null;
        for (RectF rect : rects) {
            this.rects.add(new RectF(rect));
            if (union == null) union = new RectF(rect); else union.union(rect);
        }
        boundingBox.set(union != null ? union : new RectF());
    }

    /**
     * Always null in this stub, unlike the SDK, which gives the page text under the marked rects.
     */
    @Nullable
    public String getHighlightedText() { return highlightedText; }

    @Override
    public boolean isResizable() { return false; }
}
