/*
 * Camera orientation and animation utilities. Static methods convert a Surface rotation constant
 * to degrees and degrees to an EXIF orientation tag. DeviceOrientationListener snaps raw sensor
 * angles to quarter turns, calls its subclass only when the quarter changes, and keeps a saved
 * snapshot. createViewStateAnimation builds a scale animation that shows or hides a view.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class CameraHelper
{
    public static int surfaceOrientationToDegrees(int orientation)
    {
        switch (orientation)
        {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    public static int degreesToExifOrientation(int degrees)
    {
        // Adding 360 before the modulo folds input into 0..359, so -90 becomes 270 and 450 becomes
        // 90. Values below -360 stay negative and, like any value not a multiple of 90, reach the
        // default branch and throw.
        degrees = (degrees+360) % 360;
        switch(degrees) {
            case 0: return ExifInterface.ORIENTATION_NORMAL;
            case 90: return ExifInterface.ORIENTATION_ROTATE_90;
            case 180: return ExifInterface.ORIENTATION_ROTATE_180;
            case 270: return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                throw new RuntimeException("The peasant broke physics as we all know it. ("+degrees+") is not a valid degree");
        }
    }

    public static abstract class DeviceOrientationListener  extends OrientationEventListener
    {
        private int currentRotationOffset = 0;
        /**
         * Copy of currentRotationOffset as of the latest saveRotationOffset call; 0 until then.
         */
        private int savedRotationOffset = 0;

        public DeviceOrientationListener( Context context )
        {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        public void onOrientationChanged(int degrees)
        {
            // ORIENTATION_UNKNOWN comes when the device lies close to flat; skipping it keeps the
            // last offset.
            if ( degrees == ORIENTATION_UNKNOWN ) return;

            final int normalizedDegrees = normalize( degrees );
            // Because the offset starts at 0, an upright device gets no callback until it turns
            // into another quarter.
            if ( normalizedDegrees != currentRotationOffset )
            {
                currentRotationOffset = normalizedDegrees;
                orientationChanged( currentRotationOffset );
            }
        }

        private int normalize( int degrees )
        {
            int normalizedDegree = 0;

            // Buckets are 90 degrees wide, centred on each quarter, with inclusive upper bounds:
            // 45 gives 0, 46 gives 90, 135 gives 90 and 316 gives 0.
            if ( degrees > 315 || degrees <= 45 )
            {
                normalizedDegree = 0;
            }
            else if ( degrees > 45 && degrees <= 135 )
            {
                normalizedDegree = 90;
            }
            else if ( degrees > 135 && degrees <= 225 )
            {
                normalizedDegree = 180;
            }
            else if ( degrees > 225 && degrees <= 315 )
            {
                normalizedDegree = 270;
            }

            return normalizedDegree;
        }

        public void saveRotationOffset()
        {
            savedRotationOffset = currentRotationOffset;
        }

        public int getCurrentRotationOffset(){
            return currentRotationOffset;
        }

        public int getSavedRotationOffset()
        {
            return savedRotationOffset;
        }

        public abstract void orientationChanged( int degrees /* 0, 90, 180, 270 */);
    }

    /**
     * Any state other than VISIBLE shrinks from full size to zero. The scale pivots on the view's
     * centre over 300 ms, and the visibility is applied only when the animation ends.
     */
    public static Animation createViewStateAnimation(final View view, final int state){
        float fromScale = state == View.VISIBLE ? 0.0f : 1.0f;
        float toScale   = state == View.VISIBLE ? 1.0f : 0.0f;

        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale,
                toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(300);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(state);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return scaleAnimation;
    }
}
