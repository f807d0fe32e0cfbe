/*
 * Animates a property inspector container to a new height once a global layout pass ends, and acts
 * only while the container is in state 1. A taller height is shown by shifting the view up by the
 * old-height difference and then animating the shift back to 0. A shorter height, unless locked,
 * slides down to the new offset first and sets the measured height only after that. State 3 is
 * held during either animation, and the end action restores state 1.
 */
package com.pspdfkit.framework;

import android.support.v4.view.ViewCompat;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

/**
 * Holds both heights captured at construction; onGlobalLayout compares these, not the container's
 * current size.
 */
final class PropertyInspectorResizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PropertyInspectorContainer container;
    final int oldHeight;
    final int newHeight;
    PropertyInspectorResizeListener(PropertyInspectorContainer container, int oldHeight, int newHeight) {
        this.container = container;
        this.oldHeight = oldHeight;
        this.newHeight = newHeight;
    }

    @Override
    public final void onGlobalLayout() {
        // 1: showing
        if (container.state == 1) {
            final InspectorHeightAnimator heightAnimator = container.heightAnimator;
            final int oldHeight = this.oldHeight;
            final int newHeight = this.newHeight;
            final boolean locked = container.locked;
            // This is the height after the layout pass, read before any translation is changed.
            final int h = heightAnimator.container.getHeight();
            // Equal heights, or a locked container that is shrinking, do nothing.
            if (newHeight > oldHeight) {

                // Expand the container from the top.
                heightAnimator.cancelAnimations();

                // 3: animating
                heightAnimator.container.setState(3);

                // Shifting by the height difference keeps the old content position visible. For
                // example, with h = 500 and oldHeight = 300, the offset starts at 200 and animates
                // to 0.
                heightAnimator.container.setTranslationY(h - oldHeight);
                ViewCompat.animate(heightAnimator.container)
                        .setInterpolator(new DecelerateInterpolator())
                        .translationY(0).withEndAction(new Runnable() {
                    @Override
                    public final void run() {
                        heightAnimator.container.setState(1);
                    }
                });
            } else if (!locked && oldHeight > newHeight) {

                // Shrink the container from the top, only if it isn't locked.
                heightAnimator.cancelAnimations();
                heightAnimator.container.setState(3);
                heightAnimator.container.setTranslationY(h - oldHeight);
                ViewCompat.animate(heightAnimator.container)
                        .setInterpolator(new DecelerateInterpolator())
                        .translationY(h - newHeight)
                        .withEndAction(new Runnable() {
                            @Override
                            public final void run() {
                                // The height shrinks only after the slide, so content never gets
                                // clipped during the animation. The translation is then reset to 0
                                // to match the new height.
                                heightAnimator.container.setMeasuredHeight(newHeight);
                                heightAnimator.container.setTranslationY(0);
                                heightAnimator.container.setState(1);
                            }
                        });
            }
        }
    }
}
