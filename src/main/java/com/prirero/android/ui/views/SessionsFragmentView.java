/*
 * Drives the sessions fragment's day pager: a tab strip tied to the pager, an empty-state
 * placeholder and debounced search, all themed from the nav directives. The fragment hands in a
 * pager adapter, and this view forwards search text and filters to it. Until an adapter is set,
 * search text and filters have no effect. The search handler posts to the looper of the thread
 * that builds this view. setupViews must run after the constructor to attach the page listener,
 * which keeps the pager's spoken label in step with the selected day. Content and placeholder are
 * shown and hidden through separate calls, so the caller decides which one is visible.
 */
package com.prirero.android.ui.views;

import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.pagers.SessionsViewPagerAdapter;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NoDataPlaceholder;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.utils.RenderValues;

/**
 * Sessions split in day pages: a tab strip over a pager of session lists, with an empty-state
 * placeholder. Search and filters are handed to the pager adapter, which passes them on to each
 * day's list.
 */
public class SessionsFragmentView extends FilterableFragmentView<SessionsNavFragment> {

    protected static final String TAG = SessionsFragmentView.class.getSimpleName();
    /**
     * Each new keystroke restarts this wait. Text typed 200 ms apart is searched only after a 300
     * ms pause.
     */
    private static final long SEARCH_DELAY_MS = 300;
    /**
     * This is the handler's only message type, and removeMessages uses it to drop pending
     * searches.
     */
    private static final int SEARCH_MESSAGE = 0;

    private final SessionsNavDoc sessionsNavDoc;
    private final SessionsViewHolder viewHolder;
    /**
     * Null until setPagerAdapter runs. Until then search, filter and accessibility updates do
     * nothing.
     */
    private SessionsViewPagerAdapter pagerAdapter;

    // Debounces typing: only the last text within the delay is searched.
    private final Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A search that fires before an adapter is set is dropped, not kept for later.
            if (pagerAdapter != null) {
                pagerAdapter.search((String) msg.obj);
            }
        }
    };

    public SessionsFragmentView(SessionsNavFragment frg, SessionsNavDoc navDoc, View fragmentView) {
        super(frg, navDoc, fragmentView);
        this.sessionsNavDoc = navDoc;
        viewHolder = new SessionsViewHolder(fragmentView);
        themeViews();
    }

    @Override
    public SessionsViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setPagerAdapter(SessionsViewPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        // setupWithViewPager builds the tabs from the adapter's page titles, so the tabs are tied
        // to the pager only after the adapter is attached.
        viewHolder.pager.setAdapter(pagerAdapter);
        if (viewHolder.tabs != null) {
            viewHolder.tabs.setupWithViewPager(viewHolder.pager);
        }
    }

    @Override
    public void setupViews() {
        viewHolder.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The callback fires on page changes only. The page shown when the adapter is
                // first set gets no description until the user switches pages.
                updateAccessibility(position);
            }
        });
        setupToolBar();
        themeViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        final JsonNode navDirectives = getNavThemeDirectives();
        themeToolBar();
        // Guards a call made before the constructor has assigned the holder.
        if (viewHolder == null) {
            return;
        }
        if (viewHolder.tabs != null) {
            Themer.themeTabLayout("tabs", viewHolder.tabs, navDirectives);
        }
        Themer.themeViewPager("pager", viewHolder.pager, navDirectives);

        // path yields a missing node when empty_view is absent, so the three placeholder views are
        // themed without a null check.
        final JsonNode emptyViewDirectives = navDirectives.path("empty_view");
        Themer.themeTextView("title", viewHolder.noDataTitle, emptyViewDirectives);
        Themer.themeTextView("subtitle", viewHolder.noDataDescription, emptyViewDirectives);
        Themer.themeButton("button", viewHolder.noDataButton, emptyViewDirectives);
    }

    @Override
    public void filter(FiltersDocument filtersDocument) {
        if (pagerAdapter != null) {
            pagerAdapter.filter(filtersDocument);
        }
    }

    public void onSearch(String searchText) {
        // Removing the pending message first means only the latest text is delivered. For example,
        // "a", "ab" and "abc" typed within 300 ms give one search for "abc".
        searchHandler.removeMessages(SEARCH_MESSAGE);
        searchHandler.sendMessageDelayed(searchHandler.obtainMessage(SEARCH_MESSAGE, searchText), SEARCH_DELAY_MS);
    }

    public void resetSearch() {
        // The pending debounced search is cancelled so it cannot overwrite the reset, and the
        // search is then cleared at once with no delay.
        searchHandler.removeMessages(SEARCH_MESSAGE);
        if (pagerAdapter != null) {
            pagerAdapter.search("");
        }
    }

    public void showContent() {
        // Only the pager animates in, and the tab strip simply becomes visible.
        showViewWithAnimation(viewHolder.pager);
        if (viewHolder.tabs != null) {
            viewHolder.tabs.setVisibility(View.VISIBLE);
        }
    }

    public void showNothingFoundPlaceholder() {
        NoDataPlaceholder placeholder = sessionsNavDoc.getNothingFoundPlaceholder();
        // Each text falls back on its own. A placeholder with a title but no description shows its
        // title and the translated default subtitle.
        String title = placeholder != null && placeholder.getTitle() != null
                ? placeholder.getTitle() : getTrHelper().find("list_nav.nocontents.title");
        String description = placeholder != null && placeholder.getDescription() != null
                ? placeholder.getDescription() : getTrHelper().find("list_nav.nocontents.subtitle");
        viewHolder.noDataTitle.setText(title);
        viewHolder.noDataDescription.setText(description);
        showViewWithAnimation(viewHolder.noDataTitle);
        showViewWithAnimation(viewHolder.noDataDescription);

        // The button shows only when it has something to run.
        if (placeholder != null && !placeholder.getNavEventSpecs().isEmpty()) {
            String caption = placeholder.getButtonCaption() != null
                    ? placeholder.getButtonCaption() : getTrHelper().find("list_nav.nocontents.button");
            viewHolder.noDataButton.setText(caption);
            viewHolder.noDataButton.setOnClickListener(
                    v -> executeNavEvents(placeholder.getNavEventSpecs(), new RenderValues()));
            showViewWithAnimation(viewHolder.noDataButton);
        } else {
            // Hidden explicitly because an earlier call may have shown it for a placeholder that
            // had events.
            viewHolder.noDataButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the placeholder views are hidden, and the pager and tabs keep their visibility.
     */
    public void hideNoDataPlaceholder() {
        viewHolder.noDataTitle.setVisibility(View.GONE);
        viewHolder.noDataDescription.setVisibility(View.GONE);
        viewHolder.noDataButton.setVisibility(View.GONE);
    }

    /**
     * Names the shown day page for screen readers.
     */
    public void updateAccessibility(int position) {
        // A missing adapter or an out-of-range position returns early. For example, position 3
        // with 3 pages sets nothing.
        if (pagerAdapter == null || position < 0 || position >= pagerAdapter.getCount()) {
            return;
        }
        CharSequence title = pagerAdapter.getPageTitle(position);
        viewHolder.pager.setContentDescription(title);
        viewHolder.pager.announceForAccessibility(title);
    }

    public static class SessionsViewHolder extends NavFragmentViewHolder {
        public final ViewPager pager;
        public final TabLayout tabs;
        protected final TextView noDataTitle;
        protected final TextView noDataDescription;
        protected final Button noDataButton;

        public SessionsViewHolder(View view) {
            super(view);
            pager = view.findViewById(R.id.pager);
            tabs = view.findViewById(R.id.tabs);
            noDataTitle = view.findViewById(R.id.no_data_title);
            noDataDescription = view.findViewById(R.id.no_data_description);
            noDataButton = view.findViewById(R.id.no_data_button);
        }
    }
}
