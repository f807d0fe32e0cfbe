/*
 * Drives a RecyclerView list screen for a decorated navigation document. setAdapter picks a plain
 * adapter, or a grouped one with sticky headers and, for indexed lists, a fast scroller. filter
 * and the debounced onSearch pass their work to that adapter and clear the sticky-header cache so
 * headers match the new rows. Two empty states share one title, description and button. "Nothing
 * found" uses the document's nothing-found placeholder and its navigation events. "Nothing match"
 * uses the nothing-match placeholder and the remove-filters listener. setAdapter has to run before
 * searches and filters reach any rows.
 */
package com.prirero.android.ui.views;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.fasterxml.jackson.databind.JsonNode;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.FilterableListRecyclerAdapter;
import com.prirero.android.adapters.recyclerviews.GroupedListRecyclerAdapter;
import com.prirero.android.fragments.ListNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NoDataPlaceholder;
import com.prirero.android.models.navdoc.DecoratedNavDoc;
import com.prirero.android.ui.listeners.RecyclerPauseOnScrollListener;
import com.prirero.android.utils.RenderValues;

public class ListFragmentView extends FilterableFragmentView<ListNavFragment> {
    protected static final String TAG = EnumFragmentView.class.getSimpleName();
    protected FilterableListRecyclerAdapter modelAdapter;
    protected ListViewHolder listViewHolder;
    /**
     * Handler() binds to the Looper of the thread that builds this view, and search messages run
     * on that thread.
     */
    protected final SearchHandler searchHandler = new SearchHandler();
    /**
     * Only set for grouped and indexed decorations, and stays null for a plain list.
     */
    private StickyHeaderDecoration decor;
    /**
     * Kept with its decorated type because the placeholder methods read placeholders from it.
     */
    private DecoratedNavDoc navDoc;
    /**
     * Given by the owner and attached to the button in the nothing-match state. It stays null
     * until set.
     */
    private View.OnClickListener onRemoveFiltersButtonClickListener;

    public ListFragmentView(ListNavFragment frg, DecoratedNavDoc navDoc, View fragmentView) {
        super(frg, navDoc, fragmentView);
        this.navDoc = navDoc;
        // Theming is left to setupViews, which runs after the holder exists.
        listViewHolder = new ListViewHolder(fragmentView);
    }

    @Override
    public void setupViews() {
        // Adds a listener on each call rather than replacing one.
        listViewHolder.recyclerView.addOnScrollListener(
                new RecyclerPauseOnScrollListener(ImageLoader.getInstance(), false, true, null)
        );
        setupToolBar();
        themeViews();
    }

    protected void setNothingFoundData() {
        // These translated defaults are used field by field wherever the placeholder is null or
        // lacks that field.
        String defaultNoDataTitle = getTrHelper().find("list_nav.nocontents.title");
        String defaultNoDataDescription = getTrHelper().find("list_nav.nocontents.subtitle");
        String defaultButtonCaption = getTrHelper().find("list_nav.nocontents.button");

        NoDataPlaceholder nothingFoundPlaceholder = navDoc.getNothingFoundPlaceholder();
        // Example: a placeholder with a title but a null description shows its own title with the
        // default subtitle.
        String noDataTitle = nothingFoundPlaceholder != null && nothingFoundPlaceholder.getTitle() != null ? nothingFoundPlaceholder.getTitle() : defaultNoDataTitle;
        listViewHolder.noDataTitle.setText(noDataTitle);

        String noDataDescription = nothingFoundPlaceholder != null && nothingFoundPlaceholder.getDescription() != null ? nothingFoundPlaceholder.getDescription() : defaultNoDataDescription;
        listViewHolder.noDataDescription.setText(noDataDescription);

        String buttonCaption = nothingFoundPlaceholder != null && nothingFoundPlaceholder.getButtonCaption() != null ? nothingFoundPlaceholder.getButtonCaption() : defaultButtonCaption;
        listViewHolder.noDataButton.setText(buttonCaption);

        // Without navigation events the button keeps any listener it had before, and
        // showNothingFoundPlaceholder hides the button in that case.
        if (nothingFoundPlaceholder != null && !nothingFoundPlaceholder.getNavEventSpecs().isEmpty()) {
            listViewHolder.noDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click runs the placeholder's events with fresh, empty render values.
                    executeNavEvents(nothingFoundPlaceholder.getNavEventSpecs(), new RenderValues());
                }
            });
        }
    }

    protected void setNothingMatchData() {
        String defaultNothingMatchTitle = getTrHelper().find("list_nav.noresults.title");
        String defaultNothingMatchDescription = getTrHelper().find("list_nav.noresults.subtitle");
        String defaultButtonCaption = getTrHelper().find("list_nav.noresults.button");

        NoDataPlaceholder nothingMatchPlaceholder = navDoc.getNothingMatchPlaceholder();
        String nothingMatchTitle = nothingMatchPlaceholder != null && nothingMatchPlaceholder.getTitle() != null ? nothingMatchPlaceholder.getTitle() : defaultNothingMatchTitle;
        listViewHolder.noDataTitle.setText(nothingMatchTitle);

        String nothingMatchDescription = nothingMatchPlaceholder != null && nothingMatchPlaceholder.getDescription() != null ? nothingMatchPlaceholder.getDescription() : defaultNothingMatchDescription;
        listViewHolder.noDataDescription.setText(nothingMatchDescription);

        String buttonCaption = nothingMatchPlaceholder != null && nothingMatchPlaceholder.getButtonCaption() != null ? nothingMatchPlaceholder.getButtonCaption() : defaultButtonCaption;
        listViewHolder.noDataButton.setText(buttonCaption);

        // Clicking clears the filters through the owner's listener, which may still be null if
        // none was set.
        listViewHolder.noDataButton.setOnClickListener(onRemoveFiltersButtonClickListener);
    }

    public void setOnRemoveFiltersButtonClickListener(View.OnClickListener onRemoveFiltersButtonClickListener) {
        this.onRemoveFiltersButtonClickListener = onRemoveFiltersButtonClickListener;
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        final JsonNode navDirectives = getNavThemeDirectives();

        themeToolBar();

        // Jackson's path returns a missing node rather than null, so a theme without "empty_view"
        // still passes a node to the Themer.
        final JsonNode noResultsViewDirectives = navDirectives.path("empty_view");
        // Only the title is checked, and the three empty-state views are themed together.
        if(listViewHolder.noDataTitle != null) {
            Themer.themeTextView("title", listViewHolder.noDataTitle, noResultsViewDirectives);
            Themer.themeTextView("subtitle", listViewHolder.noDataDescription, noResultsViewDirectives);
            Themer.themeButton("button", listViewHolder.noDataButton, noResultsViewDirectives);
        }

    }

    @Override
    public void reThemeViews() {
        // Re-applies the theme to the existing views without rebuilding the adapter.
        super.reThemeViews();
        themeViews();
    }

    public void setSearchTemplate(String searchTemplate) {
    }

    public FilterableListRecyclerAdapter getAdapter() {
        return modelAdapter;
    }

    @Override
    public ListViewHolder getViewHolder() {
        return listViewHolder;
    }

    public void showContent() {
        showViewWithAnimation(getViewHolder().recyclerView);
    }

    public void hideContent() {
        hideViewWithAnimation(getViewHolder().recyclerView);
    }

    public void onSearch(String searchText) {
        // Debounce: a pending search is dropped and the new text runs 500 ms later. Typing "a",
        // "ab" and "abc" less than 500 ms apart runs one search, for "abc", 500 ms after the last
        // key.
        searchHandler.removeMessages(0);
        searchHandler.sendMessageDelayed(searchHandler.obtainMessage(0, searchText), 500);
    }

    @Override
    public void filter(FiltersDocument filtersDocument) {
        // Before setAdapter the filter is ignored.
        if (getAdapter() != null) {
            getAdapter().filter(filtersDocument);
            if (decor != null) {
                // Cached sticky headers would show the old groups after filtering, so they are
                // cleared.
                decor.clearHeaderCache();
            }
        }
    }


    public void setAdapter(DecoratedNavDoc navDoc) {
        final NavFragment.DecorationType decorationType = navDoc.getDecorationType();

        // A null decoration type throws here, because a Java switch on an enum unboxes its value.
        switch (decorationType) {
            case IndexedDecoration:
                modelAdapter = new GroupedListRecyclerAdapter(navDoc);
                decor = new StickyHeaderDecoration((StickyHeaderAdapter) modelAdapter);
                listViewHolder.recyclerView.setAdapter(modelAdapter);
                // Index 1 places the sticky headers after the divider the holder added at index 0,
                // so they are drawn later.
                listViewHolder.recyclerView.addItemDecoration(decor, 1);
                listViewHolder.recyclerFastScroller.setRecyclerView(listViewHolder.recyclerView);
                // Only the indexed style shows the fast scroller, tinted with the theme's primary
                // color.
                listViewHolder.recyclerFastScroller.setHandleColor(Themer.getColorPrimary());
                listViewHolder.recyclerFastScroller.setVisibility(View.VISIBLE);
                break;
            case GroupedDecoration:
                modelAdapter = new GroupedListRecyclerAdapter(navDoc);
                decor = new StickyHeaderDecoration((StickyHeaderAdapter) modelAdapter);
                listViewHolder.recyclerView.setAdapter(modelAdapter);
                listViewHolder.recyclerView.addItemDecoration(decor, 1);
                listViewHolder.recyclerFastScroller.setRecyclerView(listViewHolder.recyclerView);
                listViewHolder.recyclerFastScroller.setVisibility(View.GONE);
                break;
            default:
                modelAdapter = new FilterableListRecyclerAdapter(navDoc);
                listViewHolder.recyclerView.setAdapter(modelAdapter);
                listViewHolder.recyclerFastScroller.setRecyclerView(listViewHolder.recyclerView);
                listViewHolder.recyclerFastScroller.setVisibility(View.GONE);
                break;
        }

        // A row tap hands that row's raw data to the fragment, which runs its events.
        modelAdapter.setOnItemClickListener(baseRowInfo -> ((ListNavFragment)getNavFragment()).executeEvents(baseRowInfo.rawData));
    }

    /**
     * Fills the texts first, so they are in place when the animation shows them.
     */
    public void showNothingFoundPlaceholder() {
        setNothingFoundData();
        showViewWithAnimation(listViewHolder.noDataTitle);
        showViewWithAnimation(listViewHolder.noDataDescription);

        NoDataPlaceholder noNothingFoundData = navDoc.getNothingFoundPlaceholder();
        // Uses the same condition under which setNothingFoundData attaches a click listener.
        // INVISIBLE keeps the button's space in the layout.
        if (noNothingFoundData != null && !noNothingFoundData.getNavEventSpecs().isEmpty()) {
            showViewWithAnimation(listViewHolder.noDataButton);
        } else {
            listViewHolder.noDataButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showNothingMatchPlaceholder() {
        setNothingMatchData();
        showViewWithAnimation(listViewHolder.noDataTitle);
        showViewWithAnimation(listViewHolder.noDataDescription);
        // Always shown, because in this state the button clears the filters.
        showViewWithAnimation(listViewHolder.noDataButton);
    }

    public void hideNoDataPlaceholder() {
        // GONE removes the three views from the layout until an empty state is shown again.
        listViewHolder.noDataTitle.setVisibility(View.GONE);
        listViewHolder.noDataDescription.setVisibility(View.GONE);
        listViewHolder.noDataButton.setVisibility(View.GONE);
    }

    // Runs the debounced search on the adapter
    class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the text that onSearch posted. This needs an adapter from setAdapter.
            ListFragmentView.this.getAdapter().search(((String) msg.obj));

            if (decor != null) {
                decor.clearHeaderCache();
            }
        }
    }

    /**
     * Finds the list, fast scroller and empty-state views by id, and gives the list a linear
     * layout with dividers.
     */
    public static class ListViewHolder extends NavFragmentViewHolder {
        protected final RecyclerView recyclerView;
        protected final FastScroller recyclerFastScroller;
        private final TextView noDataTitle;
        private final TextView noDataDescription;
        private final Button noDataButton;
        protected final LinearLayoutManager layoutManager;

        public ListViewHolder(View view) {
            super(view);
            this.recyclerView = view.findViewById(R.id.list);
            this.recyclerFastScroller = view.findViewById(R.id.fast_scroller);
            noDataTitle = view.findViewById(R.id.no_data_title);
            noDataDescription = view.findViewById(R.id.no_data_description);
            noDataButton = view.findViewById(R.id.no_data_button);

            // LinearLayoutManager defaults to vertical, and the divider takes the same orientation
            // from it.
            this.layoutManager = new LinearLayoutManager(view.getContext());
            recyclerView.setLayoutManager(layoutManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                    layoutManager.getOrientation());
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        public LinearLayoutManager getLayoutManager() {
            return layoutManager;
        }
    }
}
