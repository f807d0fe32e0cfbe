/*
 * The flag set by the enable and disable calls is read only in onMeasure, where it decides whether
 * the parent's height spec is replaced before ViewPager measures itself.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that, when wrapping is on, takes the height of its tallest page instead of filling
 * its parent (a plain ViewPager cannot wrap its content).
 */
public class WrapContentHeightViewPager extends ViewPager {

    private boolean heightWrapContent = true;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableHeightWrapContent() {
        heightWrapContent = true;
        requestLayout();
    }

    public void disableHeightWrapContent() {
        heightWrapContent = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightWrapContent) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each page is measured at the pager's width with no height limit, so its own
                // wanted height shows; e.g. pages of 120 and 200 px make the pager exactly 200 px
                // tall.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no pages, or only zero-height ones, the parent's spec is kept.
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
