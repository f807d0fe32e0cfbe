// Stand-in for the PDF SDK's slide animation helper (not served): called members only.
// Slides a view in from or out to one side by the given distance and completes when the animation ends.
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;
import android.view.View;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

public class SlideAnimation implements CompletableOnSubscribe {

    public enum Direction {
        IN_LEFT, IN_RIGHT, OUT_LEFT, OUT_RIGHT
    }

    @NonNull private final View view;
    @NonNull private final Direction direction;
    private final float distance;

    public SlideAnimation(@NonNull View view, @NonNull Direction direction, float distance) {
        this.view = view;
        this.direction = direction;
        this.distance = distance;
    }

    @Override
    public void subscribe(@NonNull final CompletableEmitter emitter) {
        final boolean in = direction == Direction.IN_LEFT || direction == Direction.IN_RIGHT;
        // IN_LEFT enters moving left (from the right side); OUT_LEFT leaves towards the left.
        float offset = (direction == Direction.IN_LEFT || direction == Direction.OUT_RIGHT) ? distance : -distance;
        if (in) {
            view.setTranslationX(offset);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationX(in ? 0f : offset).setDuration(200L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!in) {
                    view.setVisibility(View.GONE);
                    view.setTranslationX(0f);
                }
                emitter.onComplete();
            }
        });
    }
}
