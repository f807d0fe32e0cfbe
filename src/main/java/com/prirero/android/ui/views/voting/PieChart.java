/*
 * Draws a ring chart as a stack of full-size child views, one per Chartable, each painting its own
 * wedge and fading in after the one before it. show clears old slices, then after layout derives
 * the diameter and two bounding rectangles. It asks getSliceData for each slice's sweep, start and
 * color, and adds one PieSlice per row. All slices share the frame, the inner rectangle, the
 * border paint and the inner paint, while each gets its own copy of the fill paint. Lists with
 * fewer than two entries are ignored.
 */
package com.prirero.android.ui.views.voting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirero.android.helpers.Themer;
import com.prirero.android.models.voting.Chartable;

import java.util.List;

public class PieChart extends RelativeLayout implements Chart{
    public PieChart(Context context) {
        super(context);
        init();
    }

    /**
     * The color is set before init, so the border and inner paints pick it up; every other
     * constructor keeps the white from the field initializer.
     */
    public PieChart(Context context, int backgroundColor) {
        super(context);
        this.backgroundColor = backgroundColor;
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Fraction of the radius used as holeSize; see the worked numbers in show.
     */
    public static final float SLICE_FILL_PERCENTAGE = 0.75f;

    private List<? extends Chartable> chartables;
    /**
     * One row per chartable: index 0 is the sweep in degrees, index 1 the start angle and index 2
     * the color stored as a float.
     */
    private float[][] sliceData;

    /**
     * Two density-independent pixels in device pixels; field initializers run after super returns,
     * so getResources is already usable here.
     */
    private final float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            2, getResources().getDisplayMetrics());
    private int backgroundColor = Color.WHITE;
    private Paint slicePaint;
    private Paint borderPaint;
    private Paint innerPaint;

    /**
     * Bounds of the outer wedges; innerRadius bounds the background-colored cover drawn over their
     * centers.
     */
    private RectF slices;
    private RectF innerRadius;

    private void init() {
        slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slicePaint.setStyle(Paint.Style.FILL);
        slicePaint.setStrokeWidth(strokeWidth);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(backgroundColor);

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(backgroundColor);
    }

    @Override
    public void show(@NonNull List<? extends Chartable> chartables) {
        // Fewer than two entries skips the removeAllViews below as well, so existing slices stay.
        if (chartables != null && chartables.size() > 1) {
            // this may seem redundant but both the BarChart and the PieChart are often switched
            // and once a layout size is reached, only the same or smaller sizes are given
            // if a PieChart with 0 Width/Height is laid out and then displaying a BarChart,
            // the PieChart's children will be laid out in that same 0 Width/Height

            // cleaning the layout will remove the PieSlices displaying incorrectly is set too early
            removeAllViews();

            // wait until the layout is measured in order to get proper sizes
            this.post(() -> {
                this.chartables = chartables;
                // use the shorter side of the PieChart as the diameter
                int diameter;

                diameter = (this.getMeasuredWidth() < this.getMeasuredHeight()) ? this.getMeasuredWidth() : this.getMeasuredHeight();
                // diameter / 2 is integer division before scaling. Example: a 200 by 300 view
                // gives diameter 200 and holeSize 75; with a stroke of 4 pixels the outer
                // rectangle spans 2 to 198 and the inner one 77 to 123, a 46 pixel center.
                float holeSize = ((diameter / 2) * SLICE_FILL_PERCENTAGE);

                // Insetting by half the stroke keeps the border, which is centered on the arc
                // edge, inside the view.
                slices = new RectF(strokeWidth / 2, strokeWidth / 2, diameter - strokeWidth / 2, diameter - strokeWidth / 2);
                innerRadius = new RectF(slices.left + holeSize, slices.top + holeSize, slices.right - holeSize, slices.bottom - holeSize);

                sliceData = getSliceData();

                // Every slice gets the same square, centered params, so all wedges overlay one
                // another in one circle.
                LayoutParams layoutParams = new LayoutParams(diameter, diameter);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                for (int i = 0; i < sliceData.length; i++) {
                    // The single fill paint is recolored on each pass, so each slice gets its own
                    // copy; passing the shared one would paint every wedge in the last color.
                    slicePaint.setColor((int) sliceData[i][2]);
                    // Subtracting 90 moves the start from the three o'clock position that Canvas
                    // arcs use to twelve o'clock.
                    PieSlice pieSlice = new PieSlice(getContext(), sliceData[i][1] - 90, sliceData[i][0],
                            slices, new Paint(slicePaint), innerRadius, borderPaint, innerPaint);
                    pieSlice.setLayoutParams(layoutParams);
                    // Slices start transparent and fade in ANIMATION_DELAY apart;
                    // ViewPropertyAnimator begins without an explicit start call.
                    pieSlice.setAlpha(0);
                    addView(pieSlice);
                    pieSlice.animate()
                            .alpha(1f)
                            .setDuration(Chart.ANIMATION_DURATION)
                            .setStartDelay(i * Chart.ANIMATION_DELAY);
                }
            });
        }
    }

    /**
     * Turns absolute values into consecutive arcs that together cover 360 degrees. Example: values
     * 1, 1 and 2 sum to 4, giving sweeps 90, 90 and 180 that start at 0, 90 and 180.
     */
    private float[][] getSliceData() {
        float start = 0;
        float[][] sliceData = new float[chartables.size()][3];

        float sum = 0;
        for (Chartable chartable: chartables) {
            sum += chartable.getAbsoluteValue();
        }

        for (int i = 0; i < sliceData.length; i++) {
            float sweep = 360 * (chartables.get(i).getAbsoluteValue() / sum);
            sliceData[i][0] = sweep; // length
            sliceData[i][1] = start; // start
            int backgroundColor;
            try {
                // A null or malformed color string falls back to the theme's primary color, as in
                // the bar chart.
                backgroundColor = Color.parseColor(chartables.get(i).getColor());
            } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                backgroundColor = Themer.getColorPrimary();
            }
            sliceData[i][2] = backgroundColor; // color
            start += sweep; // offset next start by the last sweep
        }

        return sliceData;
    }

    /**
     * Paints one wedge in a view as large as the whole chart; it has no background, so the slices
     * beneath show through outside its angle range.
     */
    private class PieSlice extends View {

        private final float startAngle;
        private final float sweep;
        private final Paint slicePaint;
        private final RectF frame;
        private final RectF innerRadius;
        private final Paint borderPaint;
        private final Paint clipPaint;

        public PieSlice(Context context,
                        float startAngle,
                        float sweep,
                        RectF frame,
                        Paint slicePaint,
                        RectF innerRadius,
                        Paint borderPaint,
                        Paint clipPaint) {
            super(context);
            this.startAngle = startAngle;
            this.sweep = sweep;
            this.frame = frame;
            this.slicePaint = slicePaint;
            this.innerRadius = innerRadius;
            this.borderPaint = borderPaint;
            this.clipPaint = clipPaint;
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            // Fills the wedge, then outlines it in the background color so that neighbouring
            // wedges appear separated.
            canvas.drawArc(frame, startAngle, sweep, true, slicePaint);
            canvas.drawArc(frame, startAngle, sweep, true, borderPaint);
            // Covers the wedge's center in the background color, starting one degree earlier so
            // the cover reaches one degree past the wedge's leading edge.
            canvas.drawArc(innerRadius, startAngle - 1, sweep + 1, true, clipPaint);
        }
    }
}
