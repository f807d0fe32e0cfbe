// Stand-in for the PDF SDK's RenderItemHost (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Holds the render items of one page and tells its listener when one is added, released or removed. */
public class RenderItemHost {

    public interface Listener {
        void onItemAdded(@NonNull RenderItem item);

        void onItemReleased(@NonNull RenderItem item);

        void onItemRemoved(@NonNull RenderItem item);
    }

    private final int pageIndex;
    @NonNull private final Listener listener;
    /** Set once the queue has handed this page its items. */
    public boolean itemsAssigned;
    @Nullable public List<PageItem> assignedItems;

    public RenderItemHost(int pageIndex, @NonNull Listener listener) {
        this.pageIndex = pageIndex;
        this.listener = listener;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void removeItem(@NonNull RenderItem item) {
        item.prepared = false;
        listener.onItemRemoved(item);
    }
}
