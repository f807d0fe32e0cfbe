/*
 * Once a layout pass ends, slides the inspector up from one container height below its place to
 * its final position over 150 ms. During the slide it holds state 3, and when the slide ends it
 * sets state 1 and calls onShown.
 */
package com.pspdfkit.framework;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.ViewTreeObserver;

public final class PropertyInspectorSlideInListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PropertyInspectorContainer container;

    public PropertyInspectorSlideInListener(PropertyInspectorContainer container) {
        this.container = container;
    }

    @Override
    public final void onGlobalLayout() {
        final InspectorHeightAnimator heightAnimator = this.container.heightAnimator;
        // Running height animations are cancelled before the translation is reset to the start
        // position.
        heightAnimator.cancelAnimations();

        // 3: animating
        heightAnimator.container.setState(3);

        // The interpolator and duration are set on the view's animator before the translation
        // starts, so the slide uses them.
        heightAnimator.container.animate().
                setInterpolator(new FastOutLinearInInterpolator()).setDuration(150L);
        // Starts fully shifted down by its own height, so the inspector slides up from the bottom
        // into place.
        heightAnimator.container.setTranslationY(heightAnimator.container.getHeight());
        heightAnimator.container.animate().translationY(0.0F);

        // Registers the end action on the same view animator that runs the translation, so the
        // showing state is set only after the slide ends.
        ViewCompat.animate(heightAnimator.container).withEndAction(new Runnable() {
            @Override
            public final void run() {
                // 1: showing
                heightAnimator.container.setState(1);
                heightAnimator.container.onShown();
            }
        });
    }
}
