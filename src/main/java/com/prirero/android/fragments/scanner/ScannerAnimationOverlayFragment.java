/*
 * Draws a scanner line that sweeps down the overlay and back up until stopped. The public start,
 * pause, resume and stop calls do nothing unless the fragment is visible, and otherwise post their
 * work to the main looper. startScanningAnimation builds a fresh AnimatorSet each time, and pause,
 * resume and stop act on whichever set was last built. Before the first start, those calls reach
 * only the empty set made in onCreate.
 */
package com.prirero.android.fragments.scanner;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;

public class ScannerAnimationOverlayFragment extends Fragment {

    /**
     * Length of one sweep in milliseconds; with reverse repeat, a full down-and-up cycle takes
     * 1600 ms.
     */
    public static final int SCANNER_ANIMATION_DURATION = 800;

    private View contentView;
    private View scannerLine;

    private AnimatorSet animatorSet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animatorSet = new AnimatorSet();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_scanner_animation, container, false);
        scannerLine = contentView.findViewById(R.id.scannerLine);

        return contentView;
    }

    private void prepareAnimation() {

        // Line moves down the whole view, then back up, and repeats until the set is ended. The
        // animator repeats itself: a set started again from its own end listener never ends again
        // (the set drops its children's end listeners after telling its own), so it would ask for
        // frames for good.
        ValueAnimator sweepAnim = ValueAnimator.ofInt(0, contentView.getHeight());
        sweepAnim.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            scannerLine.setY(animatedValue);
        });
        sweepAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepAnim.setDuration(SCANNER_ANIMATION_DURATION);
        sweepAnim.setRepeatMode(ValueAnimator.REVERSE);
        sweepAnim.setRepeatCount(ValueAnimator.INFINITE);

        // A new set each time, so repeated starts don't stack up animators on one set.
        animatorSet.end();
        animatorSet = new AnimatorSet();
        animatorSet.play(sweepAnim);
    }

    public void startScanningAnimation() {
        // A call made while the fragment is hidden is dropped, not queued for later.
        if (isVisible()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                scannerLine.setVisibility(View.VISIBLE);
                scannerLine.setY(0);

                prepareAnimation();

                animatorSet.start();
            });
        }
    }

    public void pauseScanningAnimation() {
        if (isVisible()) {
            new Handler(Looper.getMainLooper()).post(() -> animatorSet.pause());
        }
    }

    public void resumeScanningAnimation(boolean error) {
        if (isVisible()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error) {
                    // An error flashes the line in the warning color for 500 ms, then puts back
                    // the fixed default tint before the sweep continues.
                    scannerLine.getBackground().setTint(getResources().getColor(R.color.warning_color));
                    scannerLine.postDelayed(() -> {
                        scannerLine.getBackground().setTint(ThemeHelper.getInstance().parseColor("#DDFFFFFF"));
                    }, 500);
                }

                animatorSet.resume();
            });
        }
    }

    public void stopScanningAnimation() {
        if (isVisible()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                animatorSet.end();

                scannerLine.setY(-10);
                scannerLine.setVisibility(View.INVISIBLE);
            });
        }
    }
}
