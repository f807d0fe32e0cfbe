/*
 * Draws a camera focus indicator centred on a point: a frame and a small target that animate in
 * with an overshoot when the view is attached to a window. It is built through the nested Animator
 * builder, which does not add it to any layout, so the caller must add it to a ViewGroup to start
 * the animations. As the camera's AutoFocusCallback, it recolours the frame by the focus result
 * and then removes itself from its parent, waiting for the frame animation if that is still
 * running.
 */
package com.prirero.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.support.v7.widget.AppCompatImageView;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;

import java.util.Random;

@SuppressLint("ViewConstructor")
public class FocusTarget extends RelativeLayout implements Camera.AutoFocusCallback {

    /**
     * Chooses the rotation direction of each animation, so the indicator turns in from either
     * side.
     */
    Random random = new Random();

    public static final float DEFAULT_TARGET_ALPHA = 1.0f;
    private static final int DEFAULT_ANIMATION_DURATION = 800;

    private Interpolator animationInterpolator;
    private int animationDuration;
    private AppCompatImageView frameImage;
    private ViewGroup parent;
    /**
     * Tracks only the frame animation, because the centre target animation has no listener.
     */
    private boolean isAnimating;
    /**
     * Set when focus finishes during the frame animation, so that removal is deferred to
     * onAnimationEnd.
     */
    private boolean shouldRemoveOnAnimationFinish;
    private final Point centerPoint;
    private int targetSize;
    private AppCompatImageView centerTarget;

    private FocusTarget(Context context, Animator animator) {
        super(context);
        this.centerPoint = animator.centerPoint;
        this.animationDuration = animator.animationDuration;
        init();
    }

    private void init() {

        // targetSize is still 0 here on every construction, so the size always comes from
        // getDefaultTargetSize.
        if (targetSize == 0) {
            targetSize = getDefaultTargetSize();
        }

        setLayoutParams(new RelativeLayout.LayoutParams(targetSize, targetSize));
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Shifts the view left and up from centerPoint by half its measured width and height.
        // Integer division drops the odd pixel, so a measured width of 101 gives an offset of 50.
        setX(centerPoint.x - getMeasuredWidth() / 2);
        setY(centerPoint.y - getMeasuredHeight() / 2);

        setAlpha(DEFAULT_TARGET_ALPHA);

        if (animationInterpolator == null) {
            animationInterpolator = new OvershootInterpolator(3f);
        }

        // An Animator built without setAnimationDuration leaves 0 here, which falls back to 800
        // ms.
        if (animationDuration == 0) {
            animationDuration = DEFAULT_ANIMATION_DURATION;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        parent = (ViewGroup) getParent();

        if (parent != null) {
            // Clipping is turned off on the parent and on this view so the overshooting rotation
            // and scale can draw outside the view's bounds.
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
        }

        setClipChildren(false);
        setClipToPadding(false);

        frameImage = new AppCompatImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        frameImage.setLayoutParams(layoutParams);
        frameImage.setImageResource(R.drawable.vector_camera_frame);
        frameImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        addView(frameImage);

        centerTarget = new AppCompatImageView(getContext());
        // The target reuses the frame's MATCH_PARENT layout params, so both images fill this view
        // and overlap at its centre.
        layoutParams.addRule(CENTER_IN_PARENT);
        centerTarget.setLayoutParams(layoutParams);
        centerTarget.setImageResource(R.drawable.vector_camera_target);
        centerTarget.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        addView(centerTarget);

        animateFrame();
        animateCenterTarget();

    }

    private void animateFrame() {

        // The frame turns from 45 degrees on a random side back to 0 while shrinking to 70 percent
        // around its centre, and fillAfter keeps that final scale once the animation ends.
        RotateAnimation frameRotateAnimation =
                new RotateAnimation(random.nextBoolean() ? -45 : 45, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

        frameRotateAnimation.setInterpolator(animationInterpolator);
        frameRotateAnimation.setDuration(animationDuration);

        ScaleAnimation frameScaleAnimation = new ScaleAnimation(1f, 0.7f, 1f, 0.7f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        frameScaleAnimation.setDuration(animationDuration);
        frameScaleAnimation.setInterpolator(animationInterpolator);

        AnimationSet frameAnimationSet = new AnimationSet(false);
        frameAnimationSet.addAnimation(frameRotateAnimation);
        frameAnimationSet.addAnimation(frameScaleAnimation);
        frameAnimationSet.setFillEnabled(true);
        frameAnimationSet.setFillAfter(true);
        frameAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;

                if (shouldRemoveOnAnimationFinish) {
                    removeFromParentView(100);
                    shouldRemoveOnAnimationFinish = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        frameImage.startAnimation(frameAnimationSet);
    }

    private void animateCenterTarget() {

        RotateAnimation centerTargetRotateAnimation =
                new RotateAnimation(random.nextBoolean() ? -15 : 15, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

        centerTargetRotateAnimation.setInterpolator(animationInterpolator);
        centerTargetRotateAnimation.setDuration(animationDuration);

        ScaleAnimation centerTargetScaleAnimation = new ScaleAnimation(0.15f, 0.35f, 0.15f, 0.35f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        centerTargetScaleAnimation.setDuration(animationDuration);

        AlphaAnimation centerTargetAlphaAnimation = new AlphaAnimation(0f, 1f);
        // The target fades in over the first third of the duration, for example 266 ms of the
        // default 800. Meanwhile it grows from 15 to 35 percent and rotates in from 15 degrees.
        centerTargetAlphaAnimation.setDuration(animationDuration / 3);

        // With false, each child keeps its own interpolator, so only the rotation uses the
        // overshoot.
        AnimationSet centerTargetAnimationSet = new AnimationSet(false);
        centerTargetAnimationSet.addAnimation(centerTargetAlphaAnimation);
        centerTargetAnimationSet.addAnimation(centerTargetRotateAnimation);
        centerTargetAnimationSet.addAnimation(centerTargetScaleAnimation);
        centerTargetAnimationSet.setFillAfter(true);
        centerTargetAnimationSet.setFillEnabled(true);

        centerTarget.startAnimation(centerTargetAnimationSet);
    }

    public int getDefaultTargetSize() {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallestSide = width < height ? width : height;

        // For a 1080 by 1920 phone, 1080 * 33.3 / 100 = 359.64, which truncates to 359 pixels. A
        // tablet with the same smallest side gets 25 percent, which is 270.
        float percentage = PrireRoApplication.getInstance().isTablet() ? 25f : 33.3f;

        return (int) (smallestSide * percentage / 100f);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The frame is tinted one colour on success and another on failure. frameImage exists only
        // after onAttachedToWindow, so the view must be attached before focus is reported.
        frameImage.setColorFilter(Color.parseColor(success ? "#00E50B" : "#FF7200"), PorterDuff.Mode.SRC_ATOP);

        if (!isAnimating) {
            removeFromParentView(250);
        } else {
            shouldRemoveOnAnimationFinish = true;
        }
    }

    private void removeFromParentView(int delay) {
        // Removal is posted, so it runs on the UI thread after the delay. It uses the parent
        // captured at attach time, and if that parent was null nothing is removed.
        postDelayed(() -> {
            if (parent != null) {
                parent.removeView(FocusTarget.this);
            }
        }, delay);
    }

    /**
     * Builder that holds the centre point and an optional duration, and whose animate method only
     * constructs the view.
     */
    public static class Animator {
        private final Context context;
        private final Point centerPoint;
        private int animationDuration;

        public Animator(Context context, Point centerPoint) {
            this.context = context;
            this.centerPoint = centerPoint;
        }

        public Animator setAnimationDuration(int animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        public FocusTarget animate() {
            return new FocusTarget(context, this);
        }
    }

}
