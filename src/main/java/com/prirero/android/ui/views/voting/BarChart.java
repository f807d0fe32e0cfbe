/*
 * Draws one bar per Chartable and grows each bar upward to a height proportional to its absolute
 * value. show waits for layout through post and rebuilds the bar views, sized from the measured
 * width. animateBars then attaches them and starts one height animation per bar, staggered by
 * index. The chartables field and the bars list are state shared by the two methods, so
 * animateBars relies on show having filled both first. A list with fewer than two entries leaves
 * the chart as it was.
 */
package com.prirero.android.ui.views.voting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.VotingHelper;
import com.prirero.android.models.voting.Chartable;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends LinearLayout implements Chart {

    private List<? extends Chartable> chartables;
    /**
     * Holds the views built by the last show call, in the same order as chartables; animateBars
     * reads both lists with the same index.
     */
    private List<View> bars = new ArrayList<>();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void show(@NonNull List<? extends Chartable> chartables) {
        // With zero or one entry nothing is cleared or rebuilt, so any previous bars stay on
        // screen.
        if (chartables.size() > 1) {
            // wait until view is laid-out in order to get proper sizes
            post(() -> {
                this.chartables = chartables;
                removeAllViews();
                bars.clear();

                // each bar is two units wide and each gap between bars is one unit
                int minBarWidth = getMeasuredWidth() / (this.chartables.size() * 3 - 1);
                // Example: a measured width of 500 with three entries gives 8 units, so
                // minBarWidth is 62, bars are 124 wide and the gaps 62, using 496 pixels and
                // leaving the integer remainder unused.
                for (int i = 0; i < this.chartables.size(); i++) {
                    Chartable chartable = this.chartables.get(i);

                    View view = new View(getContext());

                    // set the background color using a fallback if necessary
                    int backgroundColor;
                    try {
                        // A null or malformed color string raises one of the caught exceptions and
                        // the bar takes the theme's primary color instead.
                        backgroundColor = Color.parseColor(chartable.getColor());
                    } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                        backgroundColor = Themer.getColorPrimary();
                    }
                    view.setBackgroundColor(backgroundColor);

                    // set the width and pin it to the bottom of the layout
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(minBarWidth * 2, 1);
                    // Bottom gravity makes the bar grow upward from the starting height of 1 as
                    // the animator raises it.
                    layoutParams.gravity = Gravity.BOTTOM;
                    // the first view is not given any margin, all others are
                    if (i != 0) {
                        layoutParams.leftMargin = minBarWidth;
                    }
                    view.setLayoutParams(layoutParams);

                    // start the view hidden in order to avoid showing a 1px high bar if the child's width cant be measured
                    view.setVisibility(GONE);

                    bars.add(view);
                }
                animateBars();
            });
        }
    }

    private void animateBars() {
        // The largest absolute value sets the scale, so that entry's bar reaches the full measured
        // height.
        int maxAbsoluteValue = VotingHelper.findMaxAbsoluteValue(chartables);
        Interpolator animationInterpolator = new DecelerateInterpolator();
        for (int i = 0; i < bars.size(); i++) {
            // addView throws if a view already has a parent, which is why any leftover parent is
            // detached before the bar is added.
            View bar = bars.get(i);

            // if the view already has a parent, remove it
            if (bar.getParent() != null) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }

            // add the view to the BarChart and animate its height
            addView(bar);
            final int barIndex = i;

            // Height is value over maximum times the measured height, never below 2 pixels, so
            // zero values and an all-zero chart still show a sliver. Example: height 300, value
            // 20, maximum 60 gives 300 * 20 / 60 = 100.
            final int targetHeight = Math.max((maxAbsoluteValue > 0)
                    ? getMeasuredHeight() * chartables.get(barIndex).getAbsoluteValue() / maxAbsoluteValue
                    : 0, 2);
            // Posting on the bar runs the animator only after the bar has been attached by the
            // addView above.
            bar.post(() -> {
                ValueAnimator heightAnimation = ValueAnimator.ofInt(0, targetHeight);
                heightAnimation.setInterpolator(animationInterpolator);
                heightAnimation.setDuration(ANIMATION_DURATION);
                // Each bar starts ANIMATION_DELAY later than the one before it, so the bars rise
                // from left to right.
                heightAnimation.setStartDelay(barIndex * Chart.ANIMATION_DELAY);
                heightAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // make the bar visible to the view hierarchy since it finally has valid sizes
                        bar.setVisibility(View.VISIBLE);
                    }
                });
                heightAnimation.addUpdateListener(animation -> {
                    // Writing into the existing layout params and requesting layout resizes the
                    // bar on every frame; the int cast matches the ofInt range.
                    bar.getLayoutParams().height = (int) animation.getAnimatedValue();
                    bar.requestLayout();
                });
                heightAnimation.start();
            });
        }
    }
}
