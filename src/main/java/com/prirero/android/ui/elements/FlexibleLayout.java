/*
 * A horizontal LinearLayout that spreads its leftover width over flexible spacer views. Views
 * passed to the one-argument addView are recorded in mViews in order. addFlexibleSpace only
 * records a spacer there, and onMeasure inserts it into the layout at its recorded position once a
 * nonzero width is computed. After the normal measure, calculateFlexibleSpaceWidth splits the
 * width not used by ordinary children and their margins equally among the spacers, and every
 * recorded view is measured again. Views added through other addView overloads bypass mViews and
 * are not counted.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prirero.android.helpers.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class FlexibleLayout extends LinearLayout {

    /**
     * The intended child order, including spacers that are not yet attached.
     */
    private final List<View> mViews = new ArrayList<>();

    private int mFlexibleViewsWidth = 0;

    private boolean mContainsFlexibleSpace = false;

    public FlexibleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public void addView(View child) {
        mViews.add(child);
        super.addView(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first so that this layout's and the children's measured widths
        // exist for the calculation.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mContainsFlexibleSpace) {
            mFlexibleViewsWidth = calculateFlexibleSpaceWidth();
            // A zero result leaves spacers unattached and unsized, which includes the case where
            // the children fill all available width.
            if (mFlexibleViewsWidth != 0) {
                int i = 0;
                for (View view : mViews) {
                    if (view instanceof FlexibleSpace) {
                        // Example: addView(A), addFlexibleSpace(), addView(B) gives mViews [A, S,
                        // B]; i is 1 at S, so S is inserted between A and B.
                        if (view.getParent() == null) {
                            // i counts the items before this one, so the space keeps its position.
                            super.addView(view, i);
                        }
                        LayoutParams params = (LayoutParams) view.getLayoutParams();
                        params.width = mFlexibleViewsWidth;
                        view.setMinimumWidth(mFlexibleViewsWidth);
                    } else {
                        // Ordinary views are set back to wrap content so that only the spacers
                        // stretch.
                        LayoutParams params = (LayoutParams) view.getLayoutParams();
                        if (params != null) {
                            params.width = LayoutParams.WRAP_CONTENT;
                        }
                    }
                    // A spec of 0 is UNSPECIFIED with size 0, so each view measures to its natural
                    // size, and a spacer to its minimum width.
                    view.measure(0, 0);
                    i++;
                }
            }
        }
    }

    public void addFlexibleSpace() {
        mViews.add(new FlexibleSpace(getContext()));
        mContainsFlexibleSpace = true;
    }

    /**
     * Goes through addView, so a fixed space is tracked and counted like an ordinary child by its
     * measured width.
     */
    public void addFixedSpace(int width) {
        addView(new FixedSpace(getContext(), width));
    }

    private int calculateFlexibleSpaceWidth() {
        int width = 0;
        if (mViews != null && !mViews.isEmpty() && mContainsFlexibleSpace) {
            // Available width is the measured width minus the padding and a reserve of 10
            // density-scaled units.
            int layoutWidth = getMeasuredWidth() - (getPaddingLeft() + getPaddingRight()) - (int) DeviceHelper.fromDensity(10);
            int flexibleViews = 0;
            int childrenWidth = 0;
            for (View view : mViews) {
                if (view instanceof FlexibleSpace) {
                    flexibleViews++;
                    continue;
                }

                childrenWidth += view.getMeasuredWidth();
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                if (lp != null) {
                    childrenWidth += lp.leftMargin + lp.rightMargin;
                }
            }

            // Remaining width is shared equally among the flexible spaces
            if (0 != flexibleViews) {
                // Example: 300 available, 180 used by children, two spacers gives 60 each. Integer
                // division drops any remainder, and 320 used would give -10, which is clamped to
                // 0.
                width = (layoutWidth - childrenWidth) / flexibleViews;
                if (width < 0) {
                    width = 0;
                }
            }
        }
        return width;
    }

    public static class FlexibleSpace extends View {

        public FlexibleSpace(Context context) {
            super(context);
        }
    }

    /**
     * The width is only a minimum, so the view measures to at least that width.
     */
    public static class FixedSpace extends View {

        public FixedSpace(Context context, int width) {
            super(context);
            setMinimumWidth(width);
        }
    }
}
