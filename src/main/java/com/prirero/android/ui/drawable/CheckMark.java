/*
 * Every measure in draw comes from the shorter side of the bounds, so the circle and mark scale
 * together and stay round in any bounds. Subclasses change only the circle's horizontal place, by
 * overriding circleLeft, while the top stays centred. Alpha and colour filters go to both paints,
 * so the drawable fades or tints as one.
 */
package com.prirero.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle with a check mark stroked across it, centred in the bounds. A null colour falls
 * back to the default (grey circle, white mark).
 */
public class CheckMark extends Drawable {

    private static final int DEFAULT_BACKGROUND_COLOR = 0xFF9E9E9E;
    private static final int DEFAULT_MARK_COLOR = Color.WHITE;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path markPath = new Path();

    public CheckMark(Integer backgroundColor, Integer markColor) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor != null ? backgroundColor : DEFAULT_BACKGROUND_COLOR);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        markPaint.setColor(markColor != null ? markColor : DEFAULT_MARK_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // With bounds of 40 by 24, size is 24, so the circle has radius 12 and the mark's stroke
        // is 2.4 wide.
        float size = Math.min(bounds.width(), bounds.height());
        float left = circleLeft(bounds, size);
        float top = bounds.centerY() - size / 2f;

        canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, backgroundPaint);

        // The stroke width is set on each draw because it follows the current bounds.
        markPaint.setStrokeWidth(size / 10f);
        // The path is a reused field, so it must be cleared first or each draw would add another
        // mark on top of the old segments.
        markPath.reset();
        // The points are fractions of the circle's square: with size 24 and left and top at 0, the
        // stroke starts at (6.48, 12.48), dips to (10.32, 16.32) and rises to (17.76, 8.4).
        markPath.moveTo(left + size * 0.27f, top + size * 0.52f);
        markPath.lineTo(left + size * 0.43f, top + size * 0.68f);
        markPath.lineTo(left + size * 0.74f, top + size * 0.35f);
        canvas.drawPath(markPath, markPaint);
    }

    /** Left edge of the circle: centred in the bounds. */
    protected float circleLeft(Rect bounds, float size) {
        // Overrides must keep the circle's width of size; only the left edge moves.
        return bounds.centerX() - size / 2f;
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        markPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        markPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Pixels outside the circle are left untouched, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
