package com.prirero.android.ui.drawable;

/**
 * The disclosure arrow of a row (a chevron pointing right). A null colour falls back to grey.
 */
public class RightArrow extends Chevron {

    public RightArrow(Integer color) {
        // (0.38,0.25), (0.63,0.5) and (0.38,0.75) form a > that points right.
        super(color, 0xFFBDBDBD, 0.38f, 0.25f, 0.63f, 0.5f, 0.38f, 0.75f);
    }
}
