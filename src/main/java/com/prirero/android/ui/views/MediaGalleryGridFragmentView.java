/*
 * Shows media gallery items in a RecyclerView grid and drives paging. setAdapter installs a
 * GridLayoutManager in which section headers and the loading row span the full width, attaches the
 * adapter and registers a scroll listener. When the last item becomes completely visible and the
 * fragment is not busy, that item's next-page map is passed to the fragment's loadMore. Exceptions
 * thrown during this check are logged and not rethrown.
 */
package com.prirero.android.ui.views;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.MediaGalleryRecyclerAdapter;
import com.prirero.android.fragments.media.MediaGalleryGridNavFragment;
import com.prirero.android.models.mediagallery.BaseMediaGalleryItem;
import com.prirero.android.models.navdoc.MediaGalleryNavDoc;

import java.util.List;

import timber.log.Timber;

public class MediaGalleryGridFragmentView extends NavFragmentView<MediaGalleryNavDoc, MediaGalleryGridNavFragment> {

    protected final MediaGridViewHolder viewHolder;

    /**
     * Kept as a field so the scroll listener can ask for visible positions; each setAdapter call
     * replaces it.
     */
    private GridLayoutManager layoutManager;

    public MediaGalleryGridFragmentView(MediaGalleryGridNavFragment frg, MediaGalleryNavDoc navDoc, ViewGroup view) {
        super(frg, navDoc, view);
        viewHolder = new MediaGridViewHolder(view);

        themeViews();
    }

    @Override
    public void setupViews() {
    }

    @Override
    protected void themeViews() {
        super.themeViews();
    }

    private void setupLayoutManager(final MediaGalleryRecyclerAdapter adapter, final int columns) {
        layoutManager = new GridLayoutManager(viewHolder.recyclerView.getContext(), columns);
        // With 3 columns, a header or the loading row returns a span of 3 and fills its own row,
        // while ordinary items return 1 and sit three to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // The two special view types span the whole row
                switch (adapter.getItemViewType(position)) {
                    case MediaGalleryRecyclerAdapter.SECTION_HEADER_VIEW_ID:
                    case MediaGalleryRecyclerAdapter.LOADING_VIEW_ID:
                        return columns;

                    default:
                        return 1;
                }

            }
        });

        viewHolder.recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(final MediaGalleryRecyclerAdapter adapter, int spanCount) {
        setupLayoutManager(adapter, spanCount);
        viewHolder.recyclerView.setAdapter(adapter);
        // Each call registers another scroll listener, and listeners from earlier calls remain
        // attached.
        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // No paging check is made while the fragment reports itself busy.
                if (navFragment.isBusy()) return;

                try {
                    List<BaseMediaGalleryItem> list = adapter.getList();

                    // For example, with 20 items, paging is considered only when position 19 is
                    // completely visible.
                    int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    if (lastPosition == adapter.getItemCount() - 1) {
                        // Adapter positions are used directly as indexes into the adapter's list.
                        BaseMediaGalleryItem lastitem = list.get(lastPosition);

                        java.util.Map<String, Object> nextPage = lastitem.getNextPage();
                        // A null next-page map marks the last page, so no further load is
                        // requested.
                        if (nextPage != null) {
                            navFragment.loadMore(lastitem.getNextPage());
                        }
                    }
                } catch (Exception e) {
                    // Failures such as an index outside the list are logged and scrolling carries
                    // on.
                    Timber.e(e);
                }
            }
        });

    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        return viewHolder;
    }

    class MediaGridViewHolder extends NavFragmentViewHolder {

        public final RecyclerView recyclerView;

        public MediaGridViewHolder(ViewGroup view) {
            super(view);

            recyclerView = view.findViewById(R.id.rvMedia);

        }

    }

}
