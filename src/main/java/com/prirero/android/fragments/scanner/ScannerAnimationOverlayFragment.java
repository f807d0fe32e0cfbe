package com.prirero.android.fragments.scanner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.view.animation.Interpolator;

import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;

/**
 * Overlay showing a line that sweeps down and up over the scanner view.
 */
public class ScannerAnimationOverlayFragment extends Fragment {

    public static final int SCANNER_ANIMATION_DURATION = 800;

    private View contentView;
    private View scannerLine;

    /**
     * Checked when the set ends; set to false to stop the loop.
     */
    private boolean shouldAnimate;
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

    /**
     * Needs the laid-out height of contentView, so call it only once the view has been measured; a
     * height of 0 gives no movement.
     */
    private void prepareAnimation() {

        // Line moves down the whole view, then back up, and repeats while shouldAnimate is set
        Interpolator interpolator = new AccelerateDecelerateInterpolator();

        ValueAnimator downAnim = ValueAnimator.ofInt(0, contentView.getHeight());
        downAnim.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            scannerLine.setY(animatedValue);
        });
        downAnim.setInterpolator(interpolator);
        downAnim.setDuration(SCANNER_ANIMATION_DURATION);

        ValueAnimator upAnim2 = ValueAnimator.ofInt(contentView.getHeight(), 0);
        upAnim2.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            scannerLine.setY(animatedValue);
        });
        upAnim2.setInterpolator(interpolator);
        upAnim2.setDuration(SCANNER_ANIMATION_DURATION);

        // Each call adds another listener to the same set, so repeated starts stack up restart
        // listeners.
        animatorSet.playSequentially(downAnim, upAnim2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // AnimatorSet has no repeat mode, so the set is restarted by hand on each end.
                if (shouldAnimate) {
                    animation.start();
                }
            }
        });
    }

    /**
     * Every public control method does nothing while the fragment is not visible, and posts its
     * work to the main thread.
     */
    public void startScanningAnimation() {
        if (isVisible()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                scannerLine.setVisibility(View.VISIBLE);
                scannerLine.setY(0);

                shouldAnimate = true;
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
                    // On error the line flashes the warning colour for 500 ms before going back to
                    // its normal tint.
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
                shouldAnimate = false;

                // shouldAnimate is cleared before end() so the end listener does not start it
                // again.
                animatorSet.end();

                // Moves the line just above the top so it cannot show at the edge.
                scannerLine.setY(-10);
                scannerLine.setVisibility(View.INVISIBLE);
            });
        }
    }
}
