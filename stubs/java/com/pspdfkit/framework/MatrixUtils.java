// Stand-in for the PDF SDK's matrix helpers (not served): called members only.
// Points and rects are mapped in place unless a destination is given; "inverse" and the view-to-PDF
// conversion map through the inverted matrix. Lengths are mapped by the matrix's scale.
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

public final class MatrixUtils {

    private MatrixUtils() {
    }

    private static Matrix inverse(@NonNull Matrix matrix) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        return inverse;
    }

    public static void mapPoint(@NonNull PointF point, @NonNull Matrix matrix) {
        float[] values = {point.x, point.y};
        matrix.mapPoints(values);
        point.set(values[0], values[1]);
    }

    public static void mapPoint(@NonNull PointF source, @NonNull PointF destination, @NonNull Matrix matrix) {
        destination.set(source);
        mapPoint(destination, matrix);
    }

    public static void mapPointInverse(@NonNull PointF point, @NonNull Matrix matrix) {
        mapPoint(point, inverse(matrix));
    }

    public static void mapPoints(@NonNull List<PointF> points, @NonNull Matrix matrix) {
        for (PointF point : points) {
            mapPoint(point, matrix);
        }
    }

    public static void mapRect(@NonNull RectF rect, @NonNull Matrix matrix) {
        matrix.mapRect(rect);
    }

    public static void mapRect(@NonNull RectF source, @NonNull RectF destination, @NonNull Matrix matrix) {
        matrix.mapRect(destination, source);
    }

    public static void mapRectInverse(@NonNull RectF source, @NonNull RectF destination, @NonNull Matrix matrix) {
        inverse(matrix).mapRect(destination, source);
    }

    /** A PDF rect (y up) into view coordinates, in place, sorted so that top is above bottom. */
    public static void convertPdfRectToView(@NonNull RectF rect, @NonNull Matrix pdfToViewMatrix) {
        pdfToViewMatrix.mapRect(rect);
        rect.sort();
    }

    /** A view rect into PDF coordinates (y up), in place: top holds the larger y. */
    public static void convertViewRectToPdf(@NonNull RectF rect, @NonNull Matrix pdfToViewMatrix) {
        inverse(pdfToViewMatrix).mapRect(rect);
        rect.set(rect.left, Math.max(rect.top, rect.bottom), rect.right, Math.min(rect.top, rect.bottom));
    }

    public static float mapLength(float length, @NonNull Matrix matrix) {
        return matrix.mapRadius(length);
    }
}
