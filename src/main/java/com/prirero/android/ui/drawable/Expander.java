package com.prirero.android.ui.drawable;

/**
 * The expand/collapse chevron of an expandable row, pointing down. A null colour falls back to grey.
 */
public class Expander extends Chevron {

    public Expander(Integer color) {
        // (0.25,0.38), (0.5,0.63) and (0.75,0.38) form a V that points down.
        super(color, 0xFF757575, 0.25f, 0.38f, 0.5f, 0.63f, 0.75f, 0.38f);
    }
}
