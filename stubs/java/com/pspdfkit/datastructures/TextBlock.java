// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.datastructures;

import android.graphics.RectF;

import java.util.List;

public class TextBlock {
    public final int pageIndex;
    public final Range range;
    public final String text;
    public final List<RectF> pageRects;

    public TextBlock(int pageIndex, Range range, String text, List<RectF> pageRects) {
        this.pageIndex = pageIndex;
        this.range = range;
        this.text = text;
        this.pageRects = pageRects;
    }
}
