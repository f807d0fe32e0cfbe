package com.prirero.android.ui.drawable;

import android.graphics.Rect;

/**
 * A small check mark in a filled circle, placed against the right edge of the bounds and
 * vertically centred. Without colours (or with null ones) it is a theme-neutral green circle with
 * a white mark.
 */
public class CheckMarkRight extends CheckMark {

    private static final int DEFAULT_BACKGROUND_COLOR = 0xFF4CAF50;

    public CheckMarkRight() {
        this(null, null);
    }

    public CheckMarkRight(Integer backgroundColor, Integer markColor) {
        // A null background becomes green here, so CheckMark's grey default never applies to this
        // class; a null mark colour still falls back to white.
        super(backgroundColor != null ? backgroundColor : DEFAULT_BACKGROUND_COLOR, markColor);
    }

    @Override
    protected float circleLeft(Rect bounds, float size) {
        // The circle's right edge sits on bounds.right; bounds 0..100 with size 40 give a left
        // edge of 60.
        return bounds.right - size;
    }
}
