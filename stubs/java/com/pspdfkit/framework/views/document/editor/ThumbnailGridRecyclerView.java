// Stand-in for the PDF viewer SDK's thumbnail grid of the document editor (not served): called members only.
package com.pspdfkit.framework.views.document.editor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/** The grid of page thumbnails; its listener hears taps, long presses and selection changes. */
public class ThumbnailGridRecyclerView extends RecyclerView {

    public interface SelectionListener {
        void onPageClick(int pageIndex);

        void onPageLongClick(int pageIndex);

        void onPageSelectionStateChanged();
    }

    public ThumbnailGridRecyclerView(@NonNull Context context, int columns) {
        super(context);
        setLayoutManager(new GridLayoutManager(context, columns));
    }
}
