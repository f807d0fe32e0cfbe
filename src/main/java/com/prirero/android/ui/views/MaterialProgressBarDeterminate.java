/*
 * Draws a flat horizontal bar: the whole track first, then the filled part over it from the left
 * edge. setMax and setProgress clamp their input and invalidate, so onDraw repaints with the new
 * ratio.
 */
package com.prirero.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat determinate progress bar: a track in the background colour, filled from the left in the
 * progress colour up to progress / max.
 */
public class MaterialProgressBarDeterminate extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress = 0;

    public MaterialProgressBarDeterminate(Context context) {
        this(context, null);
    }

    public MaterialProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33000000);
        progressPaint.setColor(0xFF3F51B5);
    }

    /**
     * Colours the track behind the progress.
     */
    @Override
    public void setBackgroundColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Kept at least 1, so the ratio in onDraw never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max against the current max. For example, 150 with max 100 stores 100.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        // The float cast keeps the ratio fractional, since int division of 40 by 100 would give 0.
        // For example, width 200, progress 40 and max 100 fill 80 px.
        canvas.drawRect(0, 0, width * (progress / (float) max), height, progressPaint);
    }
}
