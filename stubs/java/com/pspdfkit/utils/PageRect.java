// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/** A rectangle in PDF coordinates with its screen counterpart; they sort in reading order (top down, then left to right). */
public class PageRect implements Comparable<PageRect> {
    private final RectF pageRect = new RectF();
    private final RectF screenRect = new RectF();

    public PageRect() {
    }

    public PageRect(RectF pageRect) {
        set(pageRect);
    }

    public void set(RectF pageRect) {
        this.pageRect.set(pageRect);
    }

    public RectF getPageRect() {
        return pageRect;
    }

    public RectF getScreenRect() {
        return screenRect;
    }

    /** Page coordinates from the screen rect, given the page-to-view matrix. */
    public void updatePageRect(Matrix pageToView) {
        Matrix inverse = new Matrix();
        pageToView.invert(inverse);
        inverse.mapRect(pageRect, screenRect);
    }

    @Override
    public int compareTo(PageRect other) {
        int byTop = Float.compare(Math.max(other.pageRect.top, other.pageRect.bottom), Math.max(pageRect.top, pageRect.bottom));
        return byTop != 0 ? byTop : Float.compare(Math.min(pageRect.left, pageRect.right), Math.min(other.pageRect.left, other.pageRect.right));
    }

    /** Screen coordinates from the page rect, given the page-to-view matrix. */
    public void updateScreenRect(Matrix pageToView) {
        pageToView.mapRect(screenRect, pageRect);
    }
}
