/*
 * Draws a solid-color rectangle placed by PageRectLayout over a page area given by
 * setHighlightRect. Equal rectangles are ignored, so repeating the same area triggers no new
 * layout.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

@SuppressLint("ViewConstructor")
public final class HighlightView extends View {
    @NonNull RectF highlightRect = new RectF();

    public HighlightView(@NonNull Context context, @ColorInt int color) {
        super(context);
        setBackgroundColor(color);
    }

    public final void setHighlightRect(@NonNull RectF rect) {
        if (!highlightRect.equals(rect)) {
            // The caller's RectF object is kept as is, so changing it later also changes what the
            // next equality check compares against.
            this.highlightRect = rect;
            setLayoutParams(new PageRectLayout.PageLayoutParams(highlightRect, PageRectLayout.PageLayoutParams.SizeMode.LAYOUT));
        }
    }
}
