// Stand-in for the PDF SDK's rect helpers (not served): called members only.
// Screen-to-PDF conversions map through the inverse of the given PDF-to-screen matrix.
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class RectUtils {

    private RectUtils() {
    }

    public static void screenToPdf(@NonNull RectF screenRect, @NonNull RectF pdfRect, @NonNull Matrix pdfToScreenMatrix) {
        Matrix inverse = new Matrix();
        pdfToScreenMatrix.invert(inverse);
        inverse.mapRect(pdfRect, screenRect);
    }

    public static void screenToPdfInPlace(@NonNull RectF rect, @NonNull Matrix pdfToScreenMatrix) {
        screenToPdf(new RectF(rect), rect, pdfToScreenMatrix);
    }

    @NonNull
    public static List<RectF> copyRects(@NonNull List<RectF> rects) {
        List<RectF> copies = new ArrayList<>(rects.size());
        for (RectF rect : rects) {
            copies.add(new RectF(rect));
        }
        return copies;
    }
}
