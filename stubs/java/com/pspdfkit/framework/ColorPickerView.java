// Stand-in for the PDF SDK's colour picker view (not served): called members only.
// Draws the colours as swatches in rows; a tap picks the colour under it.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public interface OnColorPickedListener {
        void onColorPicked(@NonNull ColorPickerView view, @ColorInt int color);
    }

    @NonNull private final int[] colors;
    private final boolean circles;
    private final float swatchSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable private OnColorPickedListener listener;
    @ColorInt private int selectedColor;
    private boolean showSelectionIndicator;

    public ColorPickerView(@NonNull Context context, @NonNull int[] colors, boolean circles) {
        super(context);
        this.colors = colors.clone();
        this.circles = circles;
        this.swatchSize = 40f * context.getResources().getDisplayMetrics().density;
    }

    public void setOnColorPickedListener(@Nullable OnColorPickedListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(@ColorInt int color) {
        selectedColor = color;
        invalidate();
    }

    public void setShowSelectionIndicator(boolean show) {
        showSelectionIndicator = show;
        invalidate();
    }

    private int columns() {
        return Math.max(1, (int) (getWidth() / swatchSize));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int perRow = Math.max(1, (int) (width / swatchSize));
        int rows = (colors.length + perRow - 1) / perRow;
        setMeasuredDimension(width, (int) (rows * swatchSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int perRow = columns();
        float inset = swatchSize * 0.1f;
        for (int i = 0; i < colors.length; i++) {
            float left = (i % perRow) * swatchSize + inset;
            float top = (i / perRow) * swatchSize + inset;
            float size = swatchSize - 2 * inset;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            if (circles) {
                canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, paint);
            } else {
                canvas.drawRect(left, top, left + size, top + size, paint);
            }
            if (showSelectionIndicator && colors[i] == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(inset);
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(left, top, left + size, top + size, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getY() / swatchSize) * columns() + (int) (event.getX() / swatchSize);
            if (index >= 0 && index < colors.length) {
                setSelectedColor(colors[index]);
                if (listener != null) {
                    listener.onColorPicked(this, colors[index]);
                }
            }
            return true;
        }
        return event.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
