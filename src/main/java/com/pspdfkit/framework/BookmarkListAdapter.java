/*
 * A RecyclerView adapter that shows Bookmark objects as rows, each with a title, an optional page
 * line and colors taken from its public fields. Tapping a row sends the bookmark and its adapter
 * position to the BookmarkListener. As an ItemTouchCallback.ItemTouchListener, it swaps entries of
 * the bookmarks list in place while the user drags and sets a moved flag. The listener learns the
 * new order only when editing ends, or just before a dismissal, through one onBookmarkMoved call
 * per bookmark. A swiped bookmark is removed only when the listener agrees.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.bookmarks.Bookmark;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for the bookmark list.
 */
public final class BookmarkListAdapter extends RecyclerView.Adapter implements ItemTouchCallback.ItemTouchListener {

    //region Listener

    public interface BookmarkListener {
        /**
         * Called when a bookmark was clicked.
         */
        void onBookmarkClicked(@NonNull Bookmark bookmark, int position);

        /**
         * Called when a bookmark is about to be removed from the list.
         *
         * @return true, if the bookmark needs to be removed from the list.
         */
        boolean shouldRemoveBookmark(@NonNull Bookmark bookmark);

        /**
         * Called with a bookmark's position after the list was reordered.
         */
        void onBookmarkMoved(@NonNull Bookmark bookmark, int newPosition);
    }

    //endregion

    //region ViewHolder

    public final class BookmarkViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView subtextView;

        public final ImageView dragHandle;

        BookmarkViewHolder(View convertView) {
            super(convertView);
            titleView = convertView.findViewById(R.id.pspdf__bookmark_list_item_title);
            subtextView = convertView.findViewById(R.id.pspdf__bookmark_list_item_subtext);
            dragHandle = convertView.findViewById(R.id.pspdf__bookmark_list_drag_handle);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        final int position = getAdapterPosition();
                        // getAdapterPosition returns NO_POSITION (-1) when the holder is not bound
                        // to a current position, for example while its row is being removed, and
                        // bookmarks.get(-1) would throw.
                        if (position == RecyclerView.NO_POSITION) return;
                        final Bookmark bookmark = bookmarks.get(position);
                        listener.onBookmarkClicked(bookmark, position);
                    }
                }
            });
        }

    }

    //endregion

    //region Fields

    @Nullable
    private BookmarkListener listener;

    @NonNull
    private Context context;

    /**
     * The constructor starts this as Collections.emptyList(), which cannot be modified, so it must
     * be replaced with a modifiable list before any move or dismissal swaps or removes entries.
     */
    @NonNull
    public List<Bookmark> bookmarks;

    @ColorInt
    public int titleColor;

    @ColorInt
    public int subtextColor;

    @ColorInt
    public int backgroundColor;


    private boolean editing = false;
    /**
     * Set by every drag move and cleared only when editing starts, so it tells whether positions
     * still need to be reported to the listener.
     */
    private boolean moved = false;

    //endregion

    // Ctor
    public BookmarkListAdapter(@NonNull Context context, @Nullable BookmarkListener listener) {
        super();
        this.context = context;
        this.bookmarks = Collections.emptyList();
        this.listener = listener;
        // Stable ids let RecyclerView follow a row across moves, and getItemId supplies them from
        // the bookmark's UUID hash, not from its position.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return bookmarks.get(position).getUuid().hashCode();
    }

    //region BaseAdapter methods.

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.pspdf__outline_bookmarks_list_item, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookmarkViewHolder viewHolder = (BookmarkViewHolder) holder;

        Bookmark bookmark = bookmarks.get(position);

        if (bookmark.getName() == null) {
            // No name, show page title and hide subtext
            viewHolder.subtextView.setVisibility(View.GONE);
            // Page indexes are zero-based, so index 0 is shown as page 1.
            viewHolder.titleView.setText(LocalizationUtils.getString(context, R.string.pspdf__annotation_list_page, viewHolder.titleView, bookmark.getPageIndex() + 1));
            viewHolder.titleView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            // Name and page index
            viewHolder.subtextView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(bookmark.getName());
            viewHolder.subtextView.setText(LocalizationUtils.getString(context, R.string.pspdf__annotation_list_page, viewHolder.subtextView, bookmark.getPageIndex() + 1));
            viewHolder.titleView.setGravity(Gravity.BOTTOM);
            viewHolder.subtextView.setGravity(Gravity.TOP);
        }

        // Customize colors.
        viewHolder.itemView.setBackgroundColor(backgroundColor);
        viewHolder.titleView.setTextColor(titleColor);
        viewHolder.subtextView.setTextColor(subtextColor);

        // Display the drag handle if we are editing.
        viewHolder.dragHandle.setVisibility(editing? View.VISIBLE : View.GONE);
    }

    //endregion

    //region ItemTouchCallback.ItemTouchListener - moving and removing items.

    @Override
    public void onItemMoved(int from, int to) {
        // Update positions in the adapter list.
        if (from < to) {
            // Moving from 1 to 3 swaps (1,2) and then (2,3), so the dragged item ends at 3 and the
            // items that were at 2 and 3 shift up to 1 and 2, which matches the single
            // notifyItemMoved call.
            for (int i = from; i < to; i++) {
                Collections.swap(bookmarks, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(bookmarks, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
        moved = true;
    }

    @Override
    public void onItemDismissed(int position) {
        // Positions are reported before the removal, so the listener sees the reordered list while
        // it still holds the dismissed item.
        if (moved) {
            notifyPositionChanges();
        }
        final Bookmark item = bookmarks.get(position);

        // With no listener nothing is removed, and the swiped row stays in the list.
        boolean shouldRemove = listener != null && listener.shouldRemoveBookmark(item);
        if (shouldRemove) {
            bookmarks.remove(position);
            notifyItemRemoved(position);
        }
    }
    //endregion

    //region Edit lifecycle.

    /**
     * Set the adapter in edit mode.
     */
    public void setEditing(boolean editing) {
        // A call with the current value does nothing, so it neither rebinds rows nor reports
        // positions.
        if (editing != this.editing) {
            this.editing = editing;
            // Rebinding every row shows or hides the drag handles, because onBindViewHolder reads
            // editing.
            notifyDataSetChanged();

            if (editing) {
                // Starting an edit session clears moved, so only moves made during this session
                // are reported when it ends.
                moved = false;
            } else if (moved) {
                notifyPositionChanges();
            }
        }
    }

    private void notifyPositionChanges() {
        if (listener != null) {
            for (int i = 0; i < bookmarks.size(); i++) {
                listener.onBookmarkMoved(bookmarks.get(i), i);
            }
        }
    }
    //endregion
}
