/*
 * Adds margin only for items the adapter reports as elevated, asking it by adapter position during
 * each layout pass. The margin comes from the cardview_margin dimension and is added equally to
 * all four sides of the item's offsets.
 */
package com.prirero.android.adapters.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;

/**
 * Gives elevated (card) blocks a margin on every side so their shadow has room; flat blocks get
 * none.
 */
public class CardMarginDecoration extends RecyclerView.ItemDecoration {

    private final BlocksListRecyclerAdapter adapter;

    public CardMarginDecoration(BlocksListRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed or not yet bound have NO_POSITION, and a position can reach
        // getItemCount while the adapter shrinks. Both cases return early, so isElevated is only
        // asked about positions inside the adapter's range.
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()
                || !adapter.isElevated(position)) {
            return;
        }
        // Read from the view's resources on each call, already converted to pixels.
        int margin = view.getResources().getDimensionPixelSize(R.dimen.cardview_margin);
        outRect.left += margin;
        outRect.top += margin;
        outRect.right += margin;
        outRect.bottom += margin;
    }
}
