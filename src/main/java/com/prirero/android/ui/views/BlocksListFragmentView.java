/*
 * Builds the blocks list screen: a vertical staggered grid inside a swipe-to-refresh layout, under
 * a collapsing app bar with an optional parallax header image. The constructor sets the column
 * count from the current orientation, adds list padding, wires pull-to-refresh and loads the
 * header image. setAdapter attaches the adapter with a scroll listener that asks the fragment for
 * the next page once the last item shows, plus sticky-header, card-margin and optional divider
 * decorations. Orientation changes reapply padding and span count and then invalidate decorations.
 * saveScroll records positions that loadScroll later restores.
 */
package com.prirero.android.ui.views;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.adapters.decoration.CardMarginDecoration;
import com.prirero.android.adapters.decoration.DividerDecoration;
import com.prirero.android.adapters.decoration.PaddingDecoration;
import com.prirero.android.adapters.decoration.StickyHeaderDecoration;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.fragments.BlocksListNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.navdoc.BlocksListNavDoc;

import java.util.List;

import timber.log.Timber;

/**
 * Blocks list fragment view
 */

public class BlocksListFragmentView extends NavFragmentView<BlocksListNavDoc, BlocksListNavFragment> {

    protected static final String TAG = BlocksListFragmentView.class.getSimpleName();

    /**
     * Holds the views looked up once from the root in the constructor; every other method reads
     * views through it.
     */
    private BlocksListViewHolder viewHolder;

    //managing the content
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Saved first completely visible item positions, used to restore the scroll
     */
    private int[] scrollPositions = new int[1];

    /**
     * Constructor
     *
     * @param frg     The fragment we are a part of.
     * @param navDoc  The navDoc
     * @param root    The root view
     */
    public BlocksListFragmentView(
            BlocksListNavFragment frg,
            BlocksListNavDoc navDoc,
            View root) {
        super(frg, navDoc, root);

        viewHolder = new BlocksListViewHolder(getView());

        //config the recycler view
        int cols;

        // Any orientation other than landscape, including undefined, falls through to the portrait
        // count. For example, with a portrait count of 2 and a landscape count of 3, a landscape
        // start gives a 3-span grid.
        switch (getNavFragment().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                cols = getNavDoc().getLandscapeColumnCount();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                cols = getNavDoc().getPortraitColumnCount();
                break;
        }

        layoutManager = new StaggeredGridLayoutManager(cols, StaggeredGridLayoutManager.VERTICAL);
        viewHolder.recyclerView.setLayoutManager(layoutManager);

        // List padding is given in density-independent units, converted to pixels here and
        // truncated to int for the decoration.
        float horizontalPadding = DeviceHelper.fromDensity(navDoc.getListPadding().getHorizontal());
        float verticalPadding = DeviceHelper.fromDensity(navDoc.getListPadding().getVertical());
        viewHolder.recyclerView.addItemDecoration(new PaddingDecoration((int) horizontalPadding, (int) verticalPadding));

        //needed to remove the onchange animation
        viewHolder.recyclerView.getItemAnimator().setChangeDuration(0);

        if (navDoc.isPullToRefreshEnabled()) {
            // A pull asks the fragment to refresh only when the device is online.
            viewHolder.swipeRefreshLayout.setOnRefreshListener(() -> {
                if (NetworkHelper.isOnline()) {
                    ((BlocksListNavFragment) getNavFragment()).refreshPage();
                } else {
                    // Offline, the spinner is stopped at once, because no request was made that
                    // could end it.
                    viewHolder.swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            // With pull-to-refresh turned off, the layout is disabled so the gesture does nothing.
            viewHolder.swipeRefreshLayout.setEnabled(false);
        }

        viewHolder.swipeRefreshLayout.setColorSchemeColors(Themer.getColorPrimary());

        if (navDoc.getParallaxHeader() != null) {

            BlocksListNavDoc.ParallaxHeader parallaxHeader = navDoc.getParallaxHeader();

            // A null or empty URL skips the load, and the header image view keeps whatever its
            // layout gives it.
            if(!Strings.isNullOrEmpty(parallaxHeader.getImageUrl())){
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(parallaxHeader.getImageUrl(), viewHolder.headerView);
            }
        }

        // Runs after the layout manager is set, so thin-column padding is applied to the first
        // layout of the list.
        updateRecyclerViewPadding();
    }

    /**
     * @return the swipe refresh layout
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return viewHolder.swipeRefreshLayout;
    }

    /**
     * Set the number of columns in the Blocks list
     *
     * @param cols the amount of columns
     */
    private void setColumnCount(int cols) {
        // Guards calls made before the constructor has created the layout manager.
        if (layoutManager != null) {
            layoutManager.setSpanCount(cols);
        }
    }

    @Override
    public BlocksListViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * All setup is done in the constructor, so nothing is left to do here.
     */
    @Override
    public void setupViews() {

    }

    public void setAppBarExpanded(boolean expanded) {
        viewHolder.appBarLayout.setExpanded(expanded);
    }

    public void setAppBarOffsetListener(AppBarLayout.OnOffsetChangedListener onOffsetChangedListener) {
        viewHolder.appBarLayout.addOnOffsetChangedListener(onOffsetChangedListener);
    }

    /**
     * Installs the adapter, the load-more scroll listener and the item decorations that read from
     * the adapter.
     */
    public void setAdapter(final BlocksListRecyclerAdapter blocksListRecyclerAdapter) {
        viewHolder.recyclerView.setAdapter(blocksListRecyclerAdapter);

        // do the load more test here
        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // While the fragment is busy, no further load-more is triggered, so one scroll
                // burst does not start overlapping page loads.
                if (!navFragment.isBusy()) {
                    try {
                        List<BlockInfo> list = blocksListRecyclerAdapter.getList();

                        // The array has one slot per span, because a staggered grid reports a last
                        // visible position for each column.
                        final int[] lastPositions = new int[layoutManager.getSpanCount()];

                        layoutManager.findLastVisibleItemPositions(lastPositions);

                        for (int lastPos : lastPositions) {
                            // Example: with 20 items and 2 spans, lastPositions might be {19, 18}.
                            // Only 19 matches itemCount - 1, so item 19's next page is requested.
                            // This relies on list indexes matching adapter positions.
                            if (lastPos == blocksListRecyclerAdapter.getItemCount() - 1) {
                                BlockInfo info = list.get(lastPos);
                                if (info.getNextPage() != null) {
                                    ((BlocksListNavFragment) navFragment).loadMore(info.getNextPage());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any error, such as an index outside the list, is logged and swallowed so
                        // scrolling is not interrupted.
                        Timber.e(e);
                    }
                }
            }
        });

        viewHolder.recyclerView.addItemDecoration(new StickyHeaderDecoration(blocksListRecyclerAdapter));


        viewHolder.recyclerView.addItemDecoration(new CardMarginDecoration(blocksListRecyclerAdapter));

        //decoration
        if (navDoc.getListDivider() != null) {
            viewHolder.recyclerView.addItemDecoration(new DividerDecoration(blocksListRecyclerAdapter, navDoc.getListDivider()));
        }
    }

    /**
     * Saves the scrolling.
     */
    public void saveScroll() {
        // One position is saved per span; only the first span's position is used to restore.
        if (layoutManager != null) {
            // The array is re-sized on each save because the span count can change between
            // orientations.
            scrollPositions = new int[layoutManager.getSpanCount()];
            this.layoutManager.findFirstCompletelyVisibleItemPositions(scrollPositions);
        }
    }

    /**
     * Loads the old scrolling position.
     */
    public void loadScroll() {
        if (layoutManager != null) {
            // If saveScroll never ran, the array still holds {0}, so the list scrolls to the top.
            layoutManager.scrollToPosition(scrollPositions[0]);
        }
    }

    @Override
    public void themeViews() {
        super.themeViews();

        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same badge resource. SRC_ATOP keeps the badge's shape and fills it
        // with the primary color.
        Drawable badge = viewHolder.newBlocksTextView.getBackground();
        Drawable wrapDrawable = badge.mutate();

        wrapDrawable.setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
        viewHolder.newBlocksTextView.setBackground(wrapDrawable);

        viewHolder.newBlocksTextView.setTextColor(mApp.getResources().getColor(android.R.color.white));

        Themer.themeRecyclerView("view", viewHolder.recyclerView, getNavThemeDirectives(), false);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        updateRecyclerViewPadding();

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Phones keep the portrait column count in landscape; only tablets switch to the
                // landscape count.
                setColumnCount(mApp.isTablet() ? navDoc.getLandscapeColumnCount() : navDoc.getPortraitColumnCount());
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                setColumnCount(navDoc.getPortraitColumnCount());
                break;
        }

        //invalidate decorations
        invalidateAdapterDecorations();
    }

    /**
     * Forces the decorations to recompute their offsets, which they need after the span count
     * changes.
     */
    public void invalidateAdapterDecorations() {
        if (viewHolder.recyclerView != null) {
            viewHolder.recyclerView.invalidateItemDecorations();
        }
    }

    private void updateRecyclerViewPadding() {
        final View recyclerView = viewHolder.recyclerView;

        // When thin landscape columns are off, any padding left from a previous landscape pass is
        // cleared.
        if (!navDoc.isLandscapeColumnThin()) {
            recyclerView.setPadding(0, 0, 0, 0);
        }

        else {
            // The current size is captured so that the listener below reacts only to the layout
            // pass that actually resizes the list, such as after rotation.
            int oldW = recyclerView.getWidth();
            int oldH = recyclerView.getHeight();

            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (recyclerView.getWidth() != oldW || recyclerView.getHeight() != oldH) {
                        // The listener removes itself on the first size change, so the padding is
                        // computed once per call.
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int padding;

                        Display display = getNavFragment().getActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int viewWidth = size.x;
                        int viewHeight = size.y;

                        // Example: a 1920x1080 display gives an aspect ratio of about 1.78. A list
                        // 1920 wide then keeps 1080 of content, so 420 padding goes on each side,
                        // leaving a column as wide as the portrait screen.
                        if (viewWidth > viewHeight) {
                            double aspectRatio = ((double) (viewWidth)) / viewHeight;
                            int rvPW = (int) (recyclerView.getWidth() / aspectRatio);
                            padding = (recyclerView.getWidth() - rvPW) / 2;
                            recyclerView.setPadding(padding, 0, padding, 0);
                        } else {
                            // A portrait or square display gets no side padding.
                            recyclerView.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resolves the screen's views by ID from the fragment root. The list and the new-blocks badge
     * are public so that other classes can reach them.
     */
    public class BlocksListViewHolder extends NavFragmentViewHolder {

        final ImageView headerView;
        final SwipeRefreshLayout swipeRefreshLayout;
        final CollapsingToolbarLayout collapsingLayout;
        public final RecyclerView recyclerView;
        final AppBarLayout appBarLayout;
        public final TextView newBlocksTextView;

        BlocksListViewHolder(View view) {
            super(view);

            appBarLayout = view.findViewById(R.id.appbar);
            headerView = view.findViewById(R.id.header_image);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            collapsingLayout = view.findViewById(R.id.collapsing_layout);
            recyclerView = (RecyclerView) view.findViewById(R.id.rvBlocks);
            newBlocksTextView = view.findViewById(R.id.btnNewBlocks);

        }

    }

}
