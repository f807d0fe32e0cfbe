/*
 * Animates the inspector container's height through the given pixel heights over 200 ms with an
 * overshoot, and applies each frame to the container. While running, the container is marked
 * animating; at the end it is marked showing. Every new animation first cancels any running view
 * or height animation. ShowEndAction marks the container as showing and then notifies it through
 * onShown.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.OvershootInterpolator;

/**
 * Animates the height of the inspector container.
 */
final class InspectorHeightAnimator {

    @NonNull final PropertyInspectorContainer container;
    /**
     * Replaced on each animateToHeights call and kept only so the next call or cancelAnimations
     * can stop it.
     */
    @Nullable private ValueAnimator animator;

    public InspectorHeightAnimator(@NonNull PropertyInspectorContainer container) {
        this.container = container;
    }

    public final void cancelAnimations() {
        container.animate().cancel();
        if (animator != null) {
            animator.cancel();
        }
    }

    public final void animateToHeights(@NonNull final int... targetHeights) {
        final OvershootInterpolator interpolator = new OvershootInterpolator();

        // Cancelling first matters because cancelling a ValueAnimator fires the old listener's
        // onAnimationEnd, which sets state 1. Done in this order, the state 3 set next is not
        // overwritten.
        cancelAnimations();

        // 3: animating
        container.setState(3);

        // Each height is a keyframe visited in order; for example 0 and 300 grow the container
        // from 0 to 300 px.
        animator = ValueAnimator.ofInt(targetHeights);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(final ValueAnimator animation) {
                container.applyHeight((Integer)animation.getAnimatedValue(), true);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // 1: showing
                container.setState(1);
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    static final class ShowEndAction implements Runnable {
        final InspectorHeightAnimator heightAnimator;

        ShowEndAction(InspectorHeightAnimator heightAnimator) {
            this.heightAnimator = heightAnimator;
        }

        @Override
        public final void run() {
            // 1: showing
            this.heightAnimator.container.setState(1);
            // The state is set before onShown, so onShown already sees the container as showing.
            this.heightAnimator.container.onShown();
        }
    }
}
