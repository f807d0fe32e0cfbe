/*
 * ItemTouchHelper callback that lets page thumbnails be reordered by a long-press drag in any
 * direction, with swiping turned off. Drag start, each accepted move and drag end are forwarded to
 * a ThumbnailReorderListener, which does the actual reordering.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/** Callback for enabling page drag and drop. */
public final class ThumbnailDragCallback extends ItemTouchHelper.Callback {

    /**
     * Receives the drag start, each move and the drag end, in that order during a single drag.
     */
    @NonNull private final ThumbnailReorderListener dragHandler;

    public ThumbnailDragCallback(@NonNull ThumbnailReorderListener dragHandler) {
        this.dragHandler = dragHandler;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Allow dragging into every direction, no swiping.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only allow moves between items of the same view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            // Returning false rejects the move, so the dragged item stays where it is for this
            // target.
            return false;
        }
        this.dragHandler.onItemMoved(source, target);
        // Returning true tells ItemTouchHelper that the handler accepted the move.
        return true;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Item swiping is disabled.
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper also calls this with the idle state when the drag is released, and the
        // holder may then be null; only non-idle states count as a drag start.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            this.dragHandler.onItemDragStarted(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The base implementation first restores the item view's drag appearance, then the handler
        // is told the drag has finished.
        this.dragHandler.onItemDragFinished(viewHolder);
    }

}
