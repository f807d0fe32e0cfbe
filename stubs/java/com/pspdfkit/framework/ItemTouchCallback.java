// Stand-in for the PDF viewer SDK's list drag helper (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/** Lets a list's items be dragged to a new place and swiped away, telling its listener. */
public final class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface ItemTouchListener {
        void onItemMoved(int from, int to);

        void onItemDismissed(int position);
    }

    @NonNull private final ItemTouchListener listener;

    public ItemTouchCallback(@NonNull ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismissed(viewHolder.getAdapterPosition());
    }
}
