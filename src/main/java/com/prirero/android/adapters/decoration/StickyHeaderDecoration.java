package com.prirero.android.adapters.decoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.models.block.BlockCreator;

/**
 * Keeps the last sticky-header block that scrolled above the top of the blocks list drawn at the
 * top, until the next sticky header pushes it out. The header is a copy of the block, made and
 * bound through the adapter.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final BlocksListRecyclerAdapter adapter;
    private BlockCreator.BlockViewHolder headerHolder;
    /**
     * Together with headerWidth, this is the cache key: the header view is rebuilt only when the
     * item id or the width inside the paddings changes.
     */
    private long headerId;
    private int headerWidth;

    public StickyHeaderDecoration(BlocksListRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        // Child 0 is taken as the topmost block on screen.
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = findHeaderPosition(firstPosition);
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // The header block itself is still fully in place: nothing to pin.
        if (headerPosition == firstPosition && first.getTop() >= 0) {
            return;
        }
        View header = getHeaderView(parent, headerPosition);

        int top = 0;
        // The next sticky header, as it arrives at the top, pushes this one up.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position > headerPosition && adapter.isStickyHeader(position)) {
                // With a header 100 px high and the next sticky header's top at 60 px, top becomes
                // -40. The pinned header is drawn 40 px above the list top and slides out as the
                // next one arrives.
                if (child.getTop() < header.getHeight()) {
                    top = child.getTop() - header.getHeight();
                }
                break;
            }
        }

        canvas.save();
        // Shifted by the left padding because the header was measured to the width inside the
        // paddings.
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }

    /**
     * The nearest sticky header at or above the position, NO_POSITION if there is none.
     */
    private int findHeaderPosition(int position) {
        // The clamp keeps a position that is past the end of the shrunk adapter data from reaching
        // isStickyHeader.
        for (int i = Math.min(position, adapter.getItemCount() - 1); i >= 0; i--) {
            if (adapter.isStickyHeader(i)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private View getHeaderView(RecyclerView parent, int position) {
        long id = adapter.getItemId(position);
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (headerHolder == null || id != headerId || width != headerWidth) {
            headerHolder = adapter.createView(parent, adapter.getItemViewType(position));
            adapter.bindView(headerHolder, position);
            headerId = id;
            headerWidth = width;
            View view = headerHolder.itemView;
            // The width is exact and the height unbounded, so the header takes its natural height.
            // It is laid out at 0,0 because it is never attached to the parent and is only drawn
            // through draw().
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return headerHolder.itemView;
    }
}
