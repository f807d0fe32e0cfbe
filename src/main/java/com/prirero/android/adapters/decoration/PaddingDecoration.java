package com.prirero.android.adapters.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the list padding of the nav doc around every item: the horizontal padding on the left and
 * right, the vertical padding above and below.
 */
public class PaddingDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalPadding;
    private final int verticalPadding;

    public PaddingDecoration(int horizontalPadding, int verticalPadding) {
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same offsets, so adjoining items are 2 × verticalPadding apart. For
        // example, 8 px gives 16 px between items and 8 px at each end of the list.
        outRect.set(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }
}
