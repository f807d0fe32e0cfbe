package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;

public final class LineEndBounds {
    /**
     * Bounds of a line end shape placed at the first point and aimed away from the second, widened
     * by half a stroke diagonal.
     */
    @NonNull
    public static RectF computeLineEndBounds(@NonNull PointF pointF, @NonNull PointF pointF2, @NonNull LineEndType lineEndType, float f) {
        double atan2 = Math.atan2(pointF.y - pointF2.y, pointF2.x - pointF.x);
        Matrix matrix = new Matrix();
        matrix.setRotate((float) Math.toDegrees(3.141592653589793d - atan2));
        matrix.postTranslate(pointF.x, pointF.y);
        RectF rectF = new RectF();
        Path createLineEndPath = LineEndPaths.createLineEndPath(lineEndType, f, LineEndPaths.safeInterpolate(pointF, pointF2, f, 1.75f, 12.0f), null, null);
        if (!createLineEndPath.isEmpty()) {
            createLineEndPath.transform(matrix);
            createLineEndPath.computeBounds(rectF, true);
            // Half the diagonal of a square of side f, so a stroke of width f at any angle stays
            // inside; for f=2 the inset is about 1.41.
            float sqrt = (float) (Math.sqrt(2.0d) * f / 2.0d);
            rectF.inset(-sqrt, -sqrt);
        }
        return rectF;
    }

    /**
     * Extra inset needed for an annotation's line ends; polylines and polygons use at least 5
     * times the width, for example 10 for width 2.
     */
    public static float computeLineEndInset(@NonNull AnnotationType annotationType, float f) {
        switch (annotationType) {
            case LINE:
                return (float) (Math.sqrt(2.0d) * f);
            case POLYLINE:
            case POLYGON:
                return Math.max((float) Math.sqrt(2.0d) * f, (10.0f * f) / 2.0f);
            default:
                return f;
        }
    }
}
