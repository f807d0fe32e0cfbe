/*
 * Keeps the host activity from rotating while the dialog is resumed and reports device rotation to
 * subclasses through onRotation instead. onCreate caches the default display, and onResume locks
 * the orientation and enables a listener that is created only once. onPause unlocks the
 * orientation and disables the listener, so onRotation is only called between onResume and
 * onPause.
 */
package com.prirero.android.fragments.dialogs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.prirero.android.helpers.CameraHelper.DeviceOrientationListener;

public abstract class OrientationAwareDialogFragment extends BaseDialogFragment {

    protected DeviceOrientationListener orientationListener;
    protected Display display;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager window = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        display = window.getDefaultDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Freezes the activity at its current orientation while the dialog is resumed; onPause
        // releases it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        if (orientationListener == null) {
            orientationListener = new DeviceOrientationListener(getActivity()) {
                @Override
                public void orientationChanged(int rotation) {
                    // Adds the display's rotation in degrees to the angle the listener reports
                    // before converting it. For example, 90 reported on a ROTATION_90 display
                    // becomes 180.
                    switch (display.getRotation()) {
                        case Surface.ROTATION_90:
                            rotation += 90;
                            break;

                        case Surface.ROTATION_180:
                            rotation += 180;
                            break;

                        case Surface.ROTATION_270:
                            rotation += 270;
                            break;
                        case Surface.ROTATION_0:
                        default:
                            rotation += 0;
                            break;
                    }

                    onRotation(getRotationCompensation(rotation));
                }
            };
        }
        orientationListener.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    public abstract void onRotation(int newRotation);

    /**
     * Returns the negated angle folded into range: 90 gives 270, which is then mapped to -90; 180
     * stays 180; 270 gives 90; 0 and 360 give 0. Java's % keeps the dividend's sign, so sums above
     * 360 come out negative, e.g. 450 gives -90.
     */
    protected int getRotationCompensation(int orientation) {
        orientation = (360 - orientation) % 360;
        orientation = orientation == 270 ? -90 : orientation;

        return orientation;
    }
}
