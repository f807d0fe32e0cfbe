package com.prirero.android.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that scales its drawable to fit the container while keeping the aspect ratio.
 */
public class DynamicImageView extends ImageView {

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
            int containerHeight = MeasureSpec.getSize(heightMeasureSpec);

            // MeasureSpec.getSize applied to a raw pixel count masks off the top two mode bits, so
            // ordinary intrinsic sizes pass through unchanged.
            int imgViewWidth = MeasureSpec.getSize(d.getIntrinsicWidth());
            int imgViewHeight = MeasureSpec.getSize(d.getIntrinsicHeight());

            // A drawable with no intrinsic size reports -1, and a zero height gives an infinite or
            // NaN ratio here.
            double imageAspectRatio = (double) imgViewWidth / (double) imgViewHeight;
            double containerAspectRatio = (double) containerWidth / (double) containerHeight;

            double scale;
            double finalImageW;
            double finalImageH;

            // An image relatively narrower than a container of bounded height is fitted to the
            // container height, otherwise to its width. Example: a 100x200 image in a 300x300
            // container scales by 1.5 to 150x300.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                    && imageAspectRatio < containerAspectRatio) {
                scale = (float) containerHeight / (float) imgViewHeight;
                finalImageW = scale * (float) imgViewWidth;
                finalImageH = containerHeight;
            } else {
                scale = (float) containerWidth / (float) imgViewWidth;
                finalImageW = containerWidth;
                finalImageH = scale * (float) imgViewHeight;
            }

            setMeasuredDimension((int) Math.round(finalImageW), (int) Math.round(finalImageH));
        } else {
            // Without a drawable there is no aspect ratio, so the platform measurement is used.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
