/*
 * Shows a media gallery as a grid of items and section headers loaded from the nav doc's data
 * source, and opens a fullscreen gallery when an item is tapped. onCreateView starts the first
 * load only while the inherited list is still null; later view recreations reuse the same list and
 * adapter. Both loads fetch on the io scheduler, apply results on the main thread, and hold isBusy
 * true until they finish. loadMore appends a page to both the response's own list and the
 * displayed list. onItemsDeleted drops headers that no longer have items under them.
 */
package com.prirero.android.fragments.media;

import static com.prirero.android.fragments.media.MediaGalleryConstants.KEY_PAGE;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.MediaGalleryRecyclerAdapter;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.mediagallery.BaseMediaGalleryItem;
import com.prirero.android.models.mediagallery.MediaGalleryItemListWrapper;
import com.prirero.android.models.navdoc.MediaGalleryNavDoc;
import com.prirero.android.ui.views.MediaGalleryGridFragmentView;
import com.prirero.android.utils.BottomNavUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import timber.log.Timber;

public class MediaGalleryGridNavFragment
        extends BaseMediaNavFragment<MediaGalleryGridFragmentView>
        implements MediaGalleryRecyclerAdapter.GalleryItemClickListener {

    /**
     * Created once and kept across view recreations, so it always wraps the same list instance.
     */
    private MediaGalleryRecyclerAdapter adapter;
    /**
     * Stays null until the first load succeeds; setupAdapter uses that to tell whether there is
     * anything to show yet.
     */
    private MediaGalleryGridDsResponse dsResponse;
    private boolean isBusy;
    protected MediaGalleryGridFragmentView view;

    @Override
    protected boolean headersEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_media_gallery_grid_nav);

        view = new MediaGalleryGridFragmentView(this, getNavDoc(), contentView);

        // A non-null list means data survived from an earlier view, for example when coming back
        // from the back stack, so only the adapter is reattached to the new view.
        if (list == null) {
            list = new ArrayList<>();
            loadInitialData();
        } else {
            onDataLoaded();
        }

        return view.getView();
    }

    @SuppressLint("CheckResult")
    private void loadInitialData() {
        isBusy = true;

        //noinspection ConstantConditions
        SourceLoader.forDataSource(getNavDoc().getDataSource(), getNavDoc().getId()).<MediaGalleryGridDsResponse>load(new TypeReference<MediaGalleryGridDsResponse>() {
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                // This runs on the main thread, so the adapter and list are touched there only.
                dsResponse = response;

                //noinspection ConstantConditions
                list.addAll(dsResponse.getList());

                isBusy = false;
                onDataLoaded();
            }, e -> {
                // On failure no adapter is set, so the grid stays empty and a later onCreateView
                // will not retry because list is already non-null.
                isBusy = false;
                Timber.e(e);
            });
    }

    private void onDataLoaded() {
        setupAdapter();
    }

    private void setupAdapter() {
        // If the first load is still in flight, nothing is attached here; its success callback
        // calls onDataLoaded again once dsResponse exists.
        if (dsResponse != null) {
            if (adapter == null) {
                adapter = new MediaGalleryRecyclerAdapter(list, this);
            }

            // The column count from the first response is reused on every reattach.
            view.setAdapter(adapter, dsResponse.columns);
        }
    }

    public boolean isBusy() {
        return isBusy;
    }

    @SuppressLint("CheckResult")
    public void loadMore(Map<String, Object> params) {
        // The page params are put into the shared data source params only for this request and
        // removed again in onLoadMoreCompleted, so the next full load is not paged.
        getNavDoc().getDataSource().getParams().put(KEY_PAGE, params);
        isBusy = true;

        //noinspection ConstantConditions
        SourceLoader.forDataSource(getNavDoc().getDataSource(), getNavDoc().getId())
            .<List<BaseMediaGalleryItem>>load(new TypeReference<List<BaseMediaGalleryItem>>() {
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                // The response list and the displayed list are separate after the first load
                // copied items across, so each page is appended to both to keep them in step.
                dsResponse.getList().addAll(response);

                // Notifying only the new range keeps existing cells in place; with 20 items shown
                // and 10 arriving, positions 20 to 29 are inserted.
                int prevSize = list.size();
                list.addAll(response);
                adapter.notifyItemRangeInserted(prevSize, response.size());

                onLoadMoreCompleted();
            }, e -> {
                Timber.e(e);
                onLoadMoreCompleted();
            });
    }

    private void onLoadMoreCompleted() {
        getNavDoc().getDataSource().getParams().remove(KEY_PAGE);
        isBusy = false;
    }

    @Override
    protected void onItemsDeleted() {
        BaseMediaGalleryItem nextItem = null;
        // Walks backwards so a removal never shifts items that are still to be visited. When two
        // headers are adjacent, the earlier one is removed and nextItem stays on the later one, so
        // a run of headers collapses to its last header. For [H1, A, H2, H3, B] this gives [H1, A,
        // H3, B]. A trailing header with nothing after it is kept.
        ListIterator<BaseMediaGalleryItem> li = list.listIterator(list.size());
        while (li.hasPrevious()) {
            BaseMediaGalleryItem currentItem = li.previous();

            // check if both items are headers
            if (nextItem != null
                    && nextItem.getType() == BaseMediaGalleryItem.Type.HEADER
                    && currentItem.getType() == BaseMediaGalleryItem.Type.HEADER) {

                // remove the previous item (again, items are going backwards)
                li.remove();
            } else {
                nextItem = currentItem;
            }
        }

        // if only one item left, and it is a header, delete it
        if (list.size() == 1 && list.get(0).getType() == BaseMediaGalleryItem.Type.HEADER) {
            list.remove(0);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemsInserted(int numItems) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGalleryItemClicked(View view, int position) {
        // In this method view is the clicked cell, not the fragment's view field, and it serves as
        // the shared element of the transition.
        MediaGalleryItemListWrapper listWrapper = new MediaGalleryItemListWrapper(list);
        MediaGalleryFullscreenNavFragment fullscreenGalleryFragment = MediaGalleryFullscreenNavFragment.newInstance(listWrapper, position);
        fullscreenGalleryFragment.setNavDoc(new MediaGalleryNavDoc());
        fullscreenGalleryFragment.getNavDoc().setFullscreen(true);
        fullscreenGalleryFragment.getNavDoc().setTitle(getNavDoc().getTitle());
        fullscreenGalleryFragment.getNavDoc().setBottomNavIndex(getNavDoc().getBottomNavIndex());
        fullscreenGalleryFragment.getNavDoc().setDataSource(getNavDoc().getDataSource());

        // The transaction waits 300 ms while the bottom nav is enabled and showing, and runs at
        // once otherwise. It goes into the fullscreen container in dual-pane mode and the nav
        // container otherwise. BottomNavUtils.onFragmentAdded below runs before this delayed
        // commit.
        new Handler(Looper.getMainLooper()).postDelayed(() -> getFragmentManager().beginTransaction()
                .addSharedElement(view, ViewCompat.getTransitionName(view))
                .replace(mApp.isDualPanes() ? R.id.fullscreen_container : R.id.nav_container, fullscreenGalleryFragment, MediaGalleryFullscreenNavFragment.class.getSimpleName())
                .addToBackStack("GalleryFullscreen")
                .commit(), BottomNavUtils.isEnabled() && BottomNavUtils.isCurrentlyVisible() ? 300 : 0);

        BottomNavUtils.onFragmentAdded(getFragmentManager(), fullscreenGalleryFragment);
    }

    /**
     * Shape of the first data source response, mapped by Jackson: a column count for the grid and
     * the first set of gallery items.
     */
    public static class MediaGalleryGridDsResponse implements Serializable {
        private static final long serialVersionUID = -8190657724079400268L;

        @JsonProperty("columns")
        private int columns;

        @JsonProperty("list")
        private List<BaseMediaGalleryItem> list;

        public int getColumns() {
            return columns;
        }

        public List<BaseMediaGalleryItem> getList() {
            return list;
        }
    }
}
