/*
 * Wraps the scanner fragment's layout in a view holder for the pager and tab strip, themes them
 * from the nav directives and shows or hides the pager on request. The constructor builds the
 * holder before calling setupViews, so toolbar setup and theming run with the views in place.
 * showPager attaches an adapter and a listener in one call, then jumps to the scanning page and
 * reports it at once. hidePager only hides the views, and the adapter and listener stay attached.
 */
package com.prirero.android.ui.views;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.ScannerNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.ScannerNavDoc;

/**
 * The scanner screen: the camera fragment fills cameraContainer; when the user has a QR code of
 * their own, a two-page pager with tabs ("my code", "scan code") lies over it.
 */
public class ScannerFragmentView extends NavFragmentView<ScannerNavDoc, ScannerNavFragment> {

    /**
     * Told which pager page is shown.
     */
    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    /**
     * The scanning page, shown first.
     */
    private static final int SCAN_PAGE = 1;

    /**
     * Assigned only after the superclass constructor returns, so any earlier call into themeViews
     * sees it null, which is why themeViews checks it.
     */
    private final ScannerViewHolder viewHolder;

    public ScannerFragmentView(ScannerNavFragment frg, ScannerNavDoc navDoc, View fragmentView) {
        super(frg, navDoc, fragmentView);
        viewHolder = new ScannerViewHolder(fragmentView);
        setupViews();
    }

    @Override
    public ScannerViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void setupViews() {
        setupToolBar();
        themeViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        themeToolBar();
        // findViewById returns null when the layout has no tabs view, so the tab strip is optional
        // and is themed only when present.
        if (viewHolder != null && viewHolder.tabs != null) {
            JsonNode navDirectives = getNavThemeDirectives();
            Themer.themeTabLayout("tabs", viewHolder.tabs, navDirectives);
        }
    }

    public void showPager(FragmentPagerAdapter adapter, OnPageSelectedListener listener) {
        viewHolder.pager.setAdapter(adapter);
        viewHolder.pager.setVisibility(View.VISIBLE);
        if (viewHolder.tabs != null) {
            viewHolder.tabs.setupWithViewPager(viewHolder.pager);
            viewHolder.tabs.setVisibility(View.VISIBLE);
        }
        viewHolder.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
        // The jump does not smooth scroll. ViewPager clamps the index to the adapter's pages, so
        // with a single page the pager stays on page 0.
        viewHolder.pager.setCurrentItem(SCAN_PAGE, false);
        // Changing to a page that is already current fires no page-change callback, so the current
        // page is reported directly. That is the clamped page, not always SCAN_PAGE.
        listener.onPageSelected(viewHolder.pager.getCurrentItem());
    }

    public void hidePager() {
        // The adapter and page listener are left attached, and a later showPager replaces the
        // adapter.
        viewHolder.pager.setVisibility(View.GONE);
        if (viewHolder.tabs != null) {
            viewHolder.tabs.setVisibility(View.GONE);
        }
    }

    public static class ScannerViewHolder extends NavFragmentViewHolder {
        public final ViewPager pager;
        public final TabLayout tabs;

        public ScannerViewHolder(View view) {
            super(view);
            pager = view.findViewById(R.id.pager);
            tabs = view.findViewById(R.id.tabs);
        }
    }
}
