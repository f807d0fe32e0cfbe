/*
 * Subclasses pass a default colour and six fractions, read as three x, y pairs. On each draw these
 * are scaled onto a square of the shorter side, centred in the bounds, and joined by two
 * round-capped strokes. Alpha and colour filter go straight to the single paint and trigger a
 * redraw.
 */
package com.prirero.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A chevron stroked through three points, given as fractions of the drawable's square. A null colour falls back to
 * the default colour.
 */
abstract class Chevron extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Needs at least six values, since draw reads indexes 0 to 5.
     */
    private final float[] points;

    Chevron(Integer color, int defaultColor, float... points) {
        this.points = points;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color != null ? color : defaultColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        float left = bounds.centerX() - size / 2f;
        float top = bounds.centerY() - size / 2f;

        // One tenth of the size, but never under one pixel: 8 px bounds give a 1 px stroke, not
        // 0.8.
        paint.setStrokeWidth(Math.max(1f, size / 10f));
        path.reset();
        // For Expander with size 20 at left and top 0, the stroke runs from (5, 7.6) to (10, 12.6)
        // to (15, 7.6), a downward point.
        path.moveTo(left + size * points[0], top + size * points[1]);
        path.lineTo(left + size * points[2], top + size * points[3]);
        path.lineTo(left + size * points[4], top + size * points[5]);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
