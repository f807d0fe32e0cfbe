/*
 * Static helpers that measure the area a line end decoration covers. computeLineEndBounds builds
 * the decoration with LineEndPaths, turns it to the segment direction, moves it to the end point
 * and widens its bounds by the stroke; computeLineEndInset gives a margin for each annotation
 * type.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;

public final class LineEndBounds {
    @NonNull
    public static RectF computeLineEndBounds(@NonNull PointF lineEnd, @NonNull PointF adjacentPoint, @NonNull LineEndType lineEndType, float strokeWidth) {
        // Example: adjacentPoint directly right of lineEnd gives angle 0 and thus a 180-degree
        // rotation.
        double angle = Math.atan2(lineEnd.y - adjacentPoint.y, adjacentPoint.x - lineEnd.x);
        Matrix matrix = new Matrix();
        matrix.setRotate((float) Math.toDegrees(Math.PI - angle));
        matrix.postTranslate(lineEnd.x, lineEnd.y);
        RectF bounds = new RectF();
        Path lineEndPath = LineEndPaths.createLineEndPath(lineEndType, strokeWidth, LineEndPaths.safeInterpolate(lineEnd, adjacentPoint, strokeWidth, 1.75f, 12.0f), null, null);
        // An empty path leaves bounds as an empty RectF at the origin.
        if (!lineEndPath.isEmpty()) {
            lineEndPath.transform(matrix);
            lineEndPath.computeBounds(bounds, true);
            // Half the diagonal of a square of side strokeWidth, so a stroke of that width at any
            // angle stays inside; for strokeWidth=2 the inset is about 1.41.
            float strokeInset = (float) (Math.sqrt(2.0d) * strokeWidth / 2.0d);
            bounds.inset(-strokeInset, -strokeInset);
        }
        return bounds;
    }

    public static float computeLineEndInset(@NonNull AnnotationType annotationType, float strokeWidth) {
        switch (annotationType) {
            case LINE:
                return (float) (Math.sqrt(2.0d) * strokeWidth);
            case POLYLINE:
            case POLYGON:
                // The larger value is 5 times the width for any positive width; for width 2 it
                // compares 2.83 with 10 and gives 10.
                return Math.max((float) Math.sqrt(2.0d) * strokeWidth, (10.0f * strokeWidth) / 2.0f);
            default:
                return strokeWidth;
        }
    }
}
