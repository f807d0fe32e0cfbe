// Stand-in for the PDF SDK's two-point line shape base (not served): called members only.
// A polyline shape of two points whose points can be read scaled to PDF coordinates.
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;

import java.util.List;

public class BaseLineShape extends PolylineShape {

    /** The arrow of a line end: this many times the stroke width, at least the base length (view units). */
    private static final float ARROW_WIDTH_FACTOR = 1.75f;
    private static final float ARROW_BASE_LENGTH = 12.0f;

    public BaseLineShape(@ColorInt int color, @ColorInt int fillColor, float strokeWidth, @FloatRange(from = 0, to = 1) float alpha,
                      @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray,
                      @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(color, fillColor, strokeWidth, alpha, borderStyle, dashArray, lineEnds);
    }

    /** The length of a line end's arrow on the segment between the points; 0 for a segment of no length. */
    protected float computeArrowLength(@NonNull PointF start, @NonNull PointF end) {
        if (start.equals(end)) {
            return 0f;
        }
        float segment = (float) Math.hypot(end.x - start.x, end.y - start.y);
        return Math.min(segment, Math.max(ARROW_BASE_LENGTH, strokeWidth * ARROW_WIDTH_FACTOR));
    }
}
