/*
 * A ShapeDrawable whose paint colour follows a ColorStateList as the drawable's state changes;
 * without a list it stays a plain, stateless shape.
 */
package com.pspdfkit.framework;

import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.Nullable;

public final class TintedShapeDrawable extends ShapeDrawable {

    @Nullable
    private ColorStateList tintList;

    public TintedShapeDrawable(Shape shape, @Nullable ColorStateList tintList) {
        super(shape);

        this.tintList = tintList;

        applyTint();
    }

    @Override
    protected final boolean onStateChange(int[] stateSet) {
        // The non-short-circuit | makes applyTint run even when the superclass already reported a
        // change.
        return super.onStateChange(stateSet) | applyTint();
    }

    @Override
    public final boolean isStateful() {
        return tintList != null;
    }

    private boolean applyTint() {
        if (tintList != null) {
            // The current paint colour serves as the fallback when the list has no entry for this
            // state.
            int color = tintList.getColorForState(getState(), getPaint().getColor());
            getPaint().setColor(color);

            invalidateSelf();
            return true;
        }
        return false;
    }

}
