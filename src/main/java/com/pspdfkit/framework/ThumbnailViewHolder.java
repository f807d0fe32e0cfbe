/*
 * RecyclerView holder for one page thumbnail that also handles its item view's clicks and long
 * clicks. Each time the base class reports a dirty bind, the holder registers itself in the
 * PageSelectionManager's position cache by weak reference and applies a pending one-time
 * highlight. It then lets the manager sync its selection-mode indicators and activation. Clicks
 * toggle selection while the selection mode is shown and otherwise report a page click; long
 * clicks are reported only outside the selection mode.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PdfViewHolderBindDirtyReporter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public final class ThumbnailViewHolder extends PdfViewHolderBindDirtyReporter implements View.OnClickListener, View.OnLongClickListener {

    /** Reference to the interface used to report clicks to the user, might be left as null. */
    @Nullable public final ThumbnailGridRecyclerView.SelectionListener    listener;
    @NonNull  public final PageSelectionManager  selectionManager;
    public    Bitmap                      thumbnail;
    // Whether this holder currently shows the selection mode.
    boolean selected = false;
    public Disposable disposable;
    public ThumbnailViewHolder(@NonNull View itemView,
                        @Nullable ThumbnailGridRecyclerView.SelectionListener listener,
                        @NonNull PageSelectionManager selectionManager) {
        super(itemView);
        this.listener = listener;
        this.selectionManager = selectionManager;
        // The holder registers itself for both clicks and long clicks, so onClick and onLongClick
        // below receive every tap on the thumbnail.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    protected final void onViewHolderBindDirty() {
        // Tell the selection manager about our position, and update our state if it's not
        // matching the selection mode.
        selectionManager.holderCache.holders.put(getAdapterPosition(), new WeakReference<>(this));
        // The NO_POSITION check matters because getAdapterPosition can itself return NO_POSITION
        // and would otherwise match. Resetting the field makes the highlight apply to one bind
        // only.
        if (selectionManager.pendingHighlightPosition != RecyclerView.NO_POSITION && getAdapterPosition() == selectionManager.pendingHighlightPosition) {
            ((ThumbnailItemView) itemView).setHighlighted(true);
            selectionManager.pendingHighlightPosition = RecyclerView.NO_POSITION;
        }
        // Applies the current selection mode and activation state, which may have changed while
        // this holder was off screen.
        selectionManager.updateHolder(this);
    }

    @Override
    public final void onClick(View view) {
        // selected mirrors the manager's selection mode, because updateHolder sets it. In that
        // mode a click toggles this page instead of opening it.
        if (selected) {
            selectionManager.toggleSelection(this);
            if (listener != null) {
                listener.onPageSelectionStateChanged();
            }
        } else {
            if (listener != null) {
                listener.onPageClick(getAdapterPosition());
            }
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        // Long clicks are ignored while in selection mode but still consumed.
        if (!selected && listener != null) {
            listener.onPageLongClick(getAdapterPosition());
        }
        // Always consume the long click event.
        return true;
    }
}
