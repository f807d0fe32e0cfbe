// Stand-in for the PDF viewer SDK's zoom animator (not served): called members only. Zooms at once, without animation.
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * Drives a document layout's zoom gestures to reach a zoom level or show a rect. There is no
 * animation: each request is applied in one step (gesture start, scale, settle).
 */
public final class PageZoomAnimator {
    @NonNull private final DocumentView documentView;
    @NonNull private final BaseDocumentLayout layout;

    public PageZoomAnimator(@NonNull DocumentView documentView, @NonNull BaseDocumentLayout layout) {
        this.documentView = documentView;
        this.layout = layout;
    }

    /**
     * The point that stays fixed while the span [start, end] is scaled onto [targetStart, targetEnd];
     * the middle of the span when both have the same length (a plain move has no fixed point).
     */
    public static int calculateFocalPoint(int start, int end, int targetStart, int targetEnd) {
        int length = end - start;
        int targetLength = targetEnd - targetStart;
        if (length == 0 || length == targetLength) {
            return (start + end) / 2;
        }
        float scale = (float) targetLength / length;
        return Math.round((targetStart - start * scale) / (1f - scale));
    }

    /** Zooms from one level to another around a point of the view. */
    public void animateZoom(float focusX, float focusY, float fromZoom, float toZoom) {
        if (fromZoom == 0f) {
            return;
        }
        layout.handleZoomGesture(1f, focusX, focusY);
        layout.handleScaleGesture(toZoom / fromZoom, focusX, focusY);
        layout.handleScaleEnd(toZoom);
    }

    /** Zooms so that the target rect (view coordinates) fills the viewing rect. */
    public void animateToRect(@NonNull RectF viewingRect, @NonNull RectF targetRect, float zoom, long durationMs) {
        if (targetRect.width() <= 0 || targetRect.height() <= 0) {
            return;
        }
        float scale = Math.min(viewingRect.width() / targetRect.width(), viewingRect.height() / targetRect.height());
        int focusX = calculateFocalPoint((int) targetRect.left, (int) targetRect.right, (int) viewingRect.left, (int) viewingRect.right);
        int focusY = calculateFocalPoint((int) targetRect.top, (int) targetRect.bottom, (int) viewingRect.top, (int) viewingRect.bottom);
        animateZoom(focusX, focusY, zoom, zoom * scale);
    }

    /** No zoom runs in the background, so the animator is always done. */
    public boolean isFinished() {
        return true;
    }
}
