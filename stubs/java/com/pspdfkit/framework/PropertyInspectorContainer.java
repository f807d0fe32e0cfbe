// Stand-in for the PDF viewer SDK's inspector container (not served): called members only.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the property inspector at the bottom of the screen and animates its height. State 1 is
 * settled, 3 is animating; while locked it does not shrink.
 */
public class PropertyInspectorContainer extends FrameLayout {
    static final int STATE_SETTLED = 1;
    static final int STATE_ANIMATING = 3;

    int state = STATE_SETTLED;
    boolean locked;
    @NonNull final InspectorHeightAnimator heightAnimator;
    private int fixedHeight = -1;
    private boolean shown;

    public PropertyInspectorContainer(@NonNull Context context) {
        super(context);
        heightAnimator = new InspectorHeightAnimator(this);
    }

    void setState(int state) {
        this.state = state;
    }

    int getState() {
        return state;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Sets the height the container lays itself out with. */
    void applyHeight(int height, boolean requestLayout) {
        fixedHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        } else if (requestLayout) {
            requestLayout();
        }
    }

    void setMeasuredHeight(int height) {
        applyHeight(height, true);
    }

    /** The show animation has ended. */
    void onShown() {
        shown = true;
    }

    public boolean wasShown() {
        return shown;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedHeight >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
