/*
 * Draws a translucent mask around a centred rectangle of a chosen aspect ratio and records that
 * rectangle as crop coordinates relative to a preview. Callers pass the ratio, padding, colour and
 * preview size to setCrosshairsSize, which stores them and posts a redraw to the main thread.
 * onDraw parses the "WxH" ratio, fits the largest such rectangle inside the padded canvas, paints
 * four bands around it and saves the rectangle, shifted into preview space, for
 * getCroppingCoordinates. Until a ratio is set, nothing is painted and the crop rectangle stays
 * null.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.utils.PrireRoLog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PaxCrosshairsView extends View {

    /**
     * Padding values are passed through DeviceHelper.fromDensity before use, and each is applied
     * on both sides.
     */
    private int mHorizontalPadding;
    private int mVerticalPadding;

    /**
     * Preview size in the same units as the canvas, used only to move the crop rectangle from view
     * space into preview space.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    private String mImageRatio;

    private Paint mCubePaintTop, mCubePaintBottom, mCubePaintLeft, mCubePaintRight;

    private final String mDefaultCrosshairsColor = "#99000000";

    private String mBackgroundColor;

    /**
     * Holds the canvas of the most recent onDraw call.
     */
    public Canvas canvas;

    /**
     * Null until the first onDraw that runs with a ratio set.
     */
    private Rect mCroppingCoordinates;

    public PaxCrosshairsView(Context context)
    {
        super(context);
        initialize();
    }

    public PaxCrosshairsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public PaxCrosshairsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * All four band paints start out identical; onDraw overwrites their colour on every draw once
     * a ratio is set.
     */
    private void initialize() {

        mCubePaintTop = new Paint();
        mCubePaintTop.setStyle(Paint.Style.FILL);
        mCubePaintTop.setStrokeWidth(DeviceHelper.toDensity(1.0f));
        mCubePaintTop.setColor(Color.parseColor(mDefaultCrosshairsColor));

        mCubePaintBottom = new Paint();
        mCubePaintBottom.setStyle(Paint.Style.FILL);
        mCubePaintBottom.setStrokeWidth(DeviceHelper.toDensity(1.0f));
        mCubePaintBottom.setColor(Color.parseColor(mDefaultCrosshairsColor));

        mCubePaintLeft = new Paint();
        mCubePaintLeft.setStyle(Paint.Style.FILL);
        mCubePaintLeft.setStrokeWidth(DeviceHelper.toDensity(1.0f));
        mCubePaintLeft.setColor(Color.parseColor(mDefaultCrosshairsColor));

        mCubePaintRight = new Paint();
        mCubePaintRight.setStyle(Paint.Style.FILL);
        mCubePaintRight.setStrokeWidth(DeviceHelper.toDensity(1.0f));
        mCubePaintRight.setColor(Color.parseColor(mDefaultCrosshairsColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // Keeps a reference for the public canvas field.
        this.canvas = canvas;

        if (mImageRatio != null) {
            // With no colour given, a fixed default is written back into the field, so later draws
            // reuse it.
            if (mBackgroundColor == null)
                mBackgroundColor = "rgba(0,0,0,0.9)";

            int color = ThemeHelper.getInstance().parseColor(mBackgroundColor);
            mCubePaintTop.setColor(color);
            mCubePaintBottom.setColor(color);
            mCubePaintLeft.setColor(color);
            mCubePaintRight.setColor(color);

            // A ratio such as "4x3" splits into "4" and "3"; values that fail to parse fall back
            // to 1 through CouchTyper.toInt.
            List<String> ratios = Arrays.asList(mImageRatio.split("x"));
            int x=1, y=1;

            Iterator<String> iterator = ratios.iterator();
            if (iterator.hasNext()) {
                try {
                    x = CouchTyper.toInt(iterator.next(), x);
                    // If the ratio has no second part, this next() throws, the exception is
                    // logged, and x keeps its parsed value while y stays 1.
                    y = CouchTyper.toInt(iterator.next(), y);
                } catch (Exception e) {
                    PrireRoLog.e(getClass().getSimpleName(), "Unable to parse ratio" + e);
                }

                // A zero on either side falls back to a square ratio, which also keeps the
                // divisions below away from zero.
                if (y == 0 || x == 0) {
                    x = 1;
                    y = 1;
                }
            }

            int containerWidth = canvas.getWidth() - ((int)DeviceHelper.fromDensity(mHorizontalPadding) * 2);
            int containerHeight = canvas.getHeight() - ((int)DeviceHelper.fromDensity(mVerticalPadding) * 2);

            float mult;
            // These are integer divisions, so mult is the whole number of pixels per ratio unit on
            // the tighter axis. For example, "4x3" on a 1000 by 800 container gives 250 against
            // 266, so mult is 250.
            if ((containerWidth / x) < (containerHeight / y)) mult = containerWidth / x;
            else mult = containerHeight / y;

            // Continuing the example, the rectangle is 1000 by 750 pixels.
            int calculatedWidth = Math.round(x * mult);
            int calculatedHeight = Math.round(y * mult);

            // Centres the rectangle in the container and then adds back the padding. In the
            // example with no padding, this gives 0 horizontally and 25 vertically.
            int horizontalPaddingSize = ((containerWidth - calculatedWidth) / 2) + (int)DeviceHelper.fromDensity(mHorizontalPadding);
            int verticalPaddingSize = ((containerHeight - calculatedHeight) / 2) + (int)DeviceHelper.fromDensity(mVerticalPadding);

            // The top and bottom bands span the full width, and the left and right bands fill only
            // the rectangle's height, so the bands never overlap. In the example the left and
            // right bands have zero width.
            canvas.drawRect(0, 0, canvas.getWidth(), verticalPaddingSize, mCubePaintTop);
            canvas.drawRect( 0, verticalPaddingSize + calculatedHeight, canvas.getWidth(), canvas.getHeight(), mCubePaintBottom );
            canvas.drawRect( 0, verticalPaddingSize, horizontalPaddingSize, verticalPaddingSize + calculatedHeight, mCubePaintLeft );
            canvas.drawRect( horizontalPaddingSize + calculatedWidth, verticalPaddingSize, canvas.getWidth(), verticalPaddingSize + calculatedHeight, mCubePaintRight );

            // Shift the crop area so it is relative to the preview instead of the whole view
            horizontalPaddingSize -= (canvas.getWidth() - mPreviewWidth) / 2;
            // The preview is taken to be centred in the view, so half the size difference is
            // removed from each offset.
            verticalPaddingSize -= (canvas.getHeight() - mPreviewHeight) / 2;

            // The Rect is built from the preview-relative offsets; the bands drawn above still use
            // view coordinates.
            mCroppingCoordinates = new Rect(horizontalPaddingSize, verticalPaddingSize,
                    horizontalPaddingSize + calculatedWidth, verticalPaddingSize + calculatedHeight);
        }
    }

    /**
     * Invalidation is posted to the main looper, so this method can be called from any thread; the
     * new values take effect at the next onDraw.
     */
    public void setCrosshairsSize(String ratio, int horizontalPadding, int verticalPadding, String color, int previewWidth, int previewHeight) {
        mImageRatio = ratio;
        mHorizontalPadding = horizontalPadding;
        mVerticalPadding = verticalPadding;
        mBackgroundColor = color;

        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Returns the rectangle from the latest draw, or null before one has run with a ratio.
     */
    public Rect getCroppingCoordinates() {
        return mCroppingCoordinates;
    }
}
