// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.utils;

import android.graphics.RectF;

import java.util.List;

public final class PdfUtils {
    private PdfUtils() {
    }

    /** The union of PDF rects (top greater than bottom). */
    public static RectF createPdfRectUnion(List<RectF> rects) {
        RectF union = null;
        for (RectF r : rects) {
            if (union == null) {
                union = new RectF(r);
            } else {
                union.left = Math.min(union.left, r.left);
                union.right = Math.max(union.right, r.right);
                union.top = Math.max(union.top, r.top);
                union.bottom = Math.min(union.bottom, r.bottom);
            }
        }
        return union == null ? new RectF() : union;
    }
}
