/*
 * A fixed colour fills a circle whose radius is half the shorter side of the bounds. Alpha and
 * colour filter change the single paint and request a redraw.
 */
package com.prirero.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The unread orb of a message row: a filled circle centred in the bounds.
 */
public class Circle extends Drawable {

    /**
     * The only fill colour, as no constructor or setter takes another; a colour filter can still
     * tint it.
     */
    private static final int DEFAULT_COLOR = 0xFF2196F3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Circle() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(DEFAULT_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Bounds of 30 by 20 give a circle of radius 10 at the bounds' centre.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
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
