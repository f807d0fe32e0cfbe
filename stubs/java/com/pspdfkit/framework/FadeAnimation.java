// Stand-in for the PDF SDK's fade animation helper (not served): called members only.
// Fades a view in or out and completes when the animation ends.
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;
import android.view.View;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

public class FadeAnimation implements CompletableOnSubscribe {

    public enum FadeDirection {
        IN, OUT, FADE_IN, FADE_OUT;

        boolean isIn() {
            return this == IN || this == FADE_IN;
        }
    }

    @NonNull private final View view;
    @NonNull private final FadeDirection direction;
    private final long duration;

    public FadeAnimation(@NonNull View view, @NonNull FadeDirection direction, long duration) {
        this.view = view;
        this.direction = direction;
        this.duration = duration;
    }

    @Override
    public void subscribe(@NonNull final CompletableEmitter emitter) {
        final boolean in = direction.isIn();
        if (in) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(in ? 1f : 0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!in) {
                    view.setVisibility(View.GONE);
                }
                emitter.onComplete();
            }
        });
    }
}
