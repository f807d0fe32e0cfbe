package com.prirero.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The disclosure arrow of a row (a chevron pointing right). A null colour falls back to grey.
 */
public class RightArrow extends Drawable {

    private static final int DEFAULT_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public RightArrow(Integer color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color != null ? color : DEFAULT_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        float left = bounds.centerX() - size / 2f;
        float top = bounds.centerY() - size / 2f;

        paint.setStrokeWidth(Math.max(1f, size / 10f));
        path.reset();
        path.moveTo(left + size * 0.38f, top + size * 0.25f);
        path.lineTo(left + size * 0.63f, top + size * 0.5f);
        path.lineTo(left + size * 0.38f, top + size * 0.75f);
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
