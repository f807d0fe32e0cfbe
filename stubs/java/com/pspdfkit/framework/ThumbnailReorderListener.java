// Stand-in for the PDF viewer SDK's thumbnail drag listener (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/** Told while the user drags a thumbnail to a new position. */
public interface ThumbnailReorderListener {
    void onItemDragStarted(@NonNull RecyclerView.ViewHolder viewHolder);

    void onItemMoved(@NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target);

    void onItemDragFinished(@NonNull RecyclerView.ViewHolder viewHolder);
}
