package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Helper class to manage mass selection across all page thumbnails. */
public final class PageSelectionManager {

    @NonNull final ViewHolderCache holderCache = new ViewHolderCache();
    /** Set of adapter positions of the selected pages. */
    @NonNull public final  HashSet<Integer> selectedPositions = new HashSet<>();
    /** Reference to the interface used to report selection changes to the user, might be left as null. */
    @Nullable public       ThumbnailGridRecyclerView.SelectionListener listener;
    /** While true, the activation state of the view holders is not updated. */
    public                 boolean           selectionSuspended;
    /** Adapter position of the holder to highlight when it is bound next, or {@link RecyclerView#NO_POSITION}. */
    int   pendingHighlightPosition = RecyclerView.NO_POSITION;
    private                boolean           selectionMode;

    /**
     * Leaving selection mode also empties the selection and notifies the listener; entering it
     * only refreshes the visible holders.
     */
    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            clearSelection();
        } else {
            refreshAll();
        }
    }

    public final void clearSelection() {
        selectedPositions.clear();
        refreshAll();
        if (listener != null) {
            listener.onPageSelectionStateChanged();
        }
    }

    public final void toggleSelection(@NonNull ThumbnailViewHolder holder) {
        // Do not change selection unless we are in selection mode.
        if (!selectionMode) return;
        // The position is read again on each use; a holder without a valid position reads
        // NO_POSITION, which is then stored like any other key.
        boolean select = !selectedPositions.contains(holder.getAdapterPosition());
        if (select) {
            selectedPositions.add(holder.getAdapterPosition());
        } else {
            selectedPositions.remove(holder.getAdapterPosition());
        }
        if (listener != null) {
            listener.onPageSelectionStateChanged();
        }
        updateHolder(holder);
    }

    /**
     * Works only for holders currently in the cache; otherwise it logs and leaves the selection
     * unchanged.
     */
    public final void toggleSelectionAt(int position) {
        ThumbnailViewHolder holder = holderCache.getHolder(position);
        if (holder != null) {
            toggleSelection(holder);
        } else {
            Logger.log(1,
                    "PSPDFKit.ThumbnailGridPageSelectionManager",
                    "Could not toggle selection for view holder at position " + position
                    + " since no view holder for that position was known.", new Object[0]);
        }
    }

    private void refreshAll() {
        // Collect the holders first, since looking them up may drop stale entries from the cache.
        ViewHolderCache holders = holderCache;
        int size = holders.holders.size();
        List<ThumbnailViewHolder> visibleHolders = new ArrayList<>(size);
        // Lookups below may remove entries from the sparse array and shift its keys, so the keys
        // are copied before the first lookup.
        int[] keys = new int[size];
        for (int i = 0; i < size; i++) {
            keys[i] = holders.holders.keyAt(i);
        }
        for (int key : keys) {
            ThumbnailViewHolder holder = holders.getHolder(key);
            if (holder != null) {
                visibleHolders.add(holder);
            }
        }
        for (ThumbnailViewHolder viewHolder : visibleHolders) {
            updateHolder(viewHolder);
        }
    }

    final void updateHolder(@NonNull ThumbnailViewHolder holder) {
        // The indicator animation runs only when the holder's mode flag actually flips, so
        // repeated binds do not restart it.
        boolean changed = holder.selected != selectionMode;
        holder.selected = selectionMode;
        if (changed) {
            ThumbnailItemView itemView = (ThumbnailItemView) holder.itemView;
            boolean hideSwitch = !holder.selected;
            itemView.selectionIndicator.setVisibility(View.VISIBLE);
            ThumbnailItemView.animateVisibility(itemView.normalModeIndicator, hideSwitch);
            if (hideSwitch) {
                ThumbnailItemView.animateVisibility(itemView.selectionIndicator, false);
            } else {
                itemView.selectionIndicator.animate().alpha(1.f).setDuration(150).scaleX(1.f).scaleY(1.f).setInterpolator(new OvershootInterpolator(10.f)).start();
            }
        }
        // Activation is skipped for holders without a valid position and while selection is
        // suspended, leaving their current state untouched.
        if (holder.getAdapterPosition() >= 0 && !selectionSuspended) {
            boolean isActivated = selectedPositions.contains(holder.getAdapterPosition());
            if (((ThumbnailItemView) holder.itemView).isActivated() != isActivated) {
                ((ThumbnailItemView) holder.itemView).setActivated(isActivated);
            }
        }
    }

    /** Stores a map from the lastly known position to a weak reference of the view holder. */
    final class ViewHolderCache {

        final SparseArray<WeakReference<ThumbnailViewHolder>> holders = new SparseArray<>();

        @Nullable
        final ThumbnailViewHolder getHolder(int position) {
            WeakReference<ThumbnailViewHolder> holderRef = holders.get(position);
            if (holderRef == null) {
                return null;
            }
            ThumbnailViewHolder viewHolder = holderRef.get();
            // A cleared reference or a holder rebound to another position counts as a miss and is
            // evicted.
            if (viewHolder == null || viewHolder.getAdapterPosition() != position) {
                holders.remove(position);
                return null;
            } else {
                return viewHolder;
            }
        }
    }

}
