/*
 * Shows a nav doc's rows in a searchable, filterable list. onCreateView builds the view and, the
 * first time, loads the raw source. Row infos are computed in a background stream and delivered on
 * the main thread to addListSourceItems, which caches them, adds them to the adapter and starts
 * loading filter choices. setNavMenu wires the search view and filter item, hiding the filter item
 * while search is open and restoring it on close. Returning from the filter screen reloads
 * filters, a reload replaces all rows, and back collapses an open search before anything else.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.adapters.listviews.FilteringFinishedListener;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.navdoc.DecoratedNavDoc;
import com.prirero.android.tasks.precalculaterows.BaseRowsDataCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.ListFragmentView;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.SearchEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Displays the searchable and filterable rows of a {@link DecoratedNavDoc}.
 */
public class ListNavFragment extends FilterableNavFragment<DecoratedNavDoc, ListFragmentView>
        implements FilteringFinishedListener {

    /**
     * The view wrapper built in onCreateView; it is null until then, which the search callbacks
     * check.
     */
    private ListFragmentView listFragmentView;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * An empty query means no search; onCreateView replaces it with the nav doc's search term.
     */
    private String searchQuery = "";
    /**
     * Cache of every row added so far, kept across view recreation so onCreateView can refill the
     * adapter without reloading the source.
     */
    List<BaseRowInfo> baseRowInfos;

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for back-stack changes so onPoppedFromBackStack runs when the filter screen is
        // popped.
        registerBackStackListener();
    }

    @Override public void setNavMenu() {
        super.setNavMenu();
        Menu menu = inflateMenu(R.menu.list_nav_options);

        boolean searchMenuItemRequired = getNavDoc() != null && getNavDoc().isSearchable();
        MenuItem filterMenuItem = menu.findItem(R.id.menu_filtering_trigger);

        // Hides the filter item or sets its icon and tap handler, depending on the nav doc's
        // filter settings.
        addFiltersMenu(filterMenuItem);

        searchMenuItem = menu.findItem(R.id.menu_search);

        if (!searchMenuItemRequired) {
            searchMenuItem.setVisible(false);
        }

        if (searchMenuItemRequired) {
            // The null check applies only on the searchable path, after the visibility step above.
            if (searchMenuItem == null) return;

            searchMenuItem.setTitle(getTrHelper().find("general.search"));

            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    // Returning false tells the menu item not to expand as an action view.
                    return false;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing searches with an empty string, which clears the search results;
                    // returning true lets the collapse go ahead.
                    if (listFragmentView != null) {
                        listFragmentView.onSearch("");
                    }
                    return true;
                }
            });
            // Must run after searchMenuItem is assigned, since it reads the action view from it.
            initSearchView();
        }
        Themer.themeMenuIcons(menu);
    }

    /**
     * Initializes the search view, searchMenuItem must have been set.
     */
    private void initSearchView() {
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        Themer.themeSearchView(searchView);

        // Input type is provided manually
        searchView.setInputType(
                InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_FILTER
        );
        // Stops the keyboard from switching to full-screen extracted editing, for example in
        // landscape.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addSearchViewListeners();
        showSearchTextIfNecessary();
    }

    /**
     * If search query term is set, is shown and used for search.
     */
    @VisibleForTesting
    public void showSearchTextIfNecessary() {
        // Restores a preset query. setQuery with submit true runs the submit listener, so the
        // search is applied. clearFocus keeps the keyboard from staying up. Requires searchView to
        // be set.
        if (!Strings.isNullOrEmpty(searchQuery)) {
            searchView.setQuery(searchQuery, true);
            searchView.setIconified(false);
            hideFilterMenuItem();
            searchView.clearFocus();
        }
    }

    /**
     * Sets the search click, close and query text listeners of the SearchView.
     */
    @VisibleForTesting
    public void addSearchViewListeners() {
        // Opening search hides the filter item and records a search event.
        searchView.setOnSearchClickListener(view -> {
            hideFilterMenuItem();
            trackSearchEvent();
        });

        searchView.setOnCloseListener(() -> {
            showFilterMenuItem();
            // Returning false lets SearchView carry out its normal close handling after the filter
            // item is shown again.
            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting hides the keyboard, stores the query and applies it.
                DeviceHelper.forceHideKeyboard(getActivity());
                searchQuery = query;
                searchingQuery();
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change re-runs the search once the view exists; earlier changes are
                // not stored.
                if (listFragmentView != null) {
                    searchQuery = newText;
                    searchingQuery();
                }
                return true;
            }
        });
    }

    private void trackSearchEvent() {
        AnalyticManager.getInstance().add(new SearchEvent(false));
    }

    @VisibleForTesting
    public void showFilterMenuItem() {
        // Shown again only if a filters document has loaded; filtersMenuItem must already be set.
        if (!filtersMenuItem.isVisible() && filtersDocument != null) {
            filtersMenuItem.setVisible(true);
        }
    }

    @VisibleForTesting
    public void hideFilterMenuItem() {
        // Requires filtersMenuItem to be set, like showFilterMenuItem.
        if (filtersMenuItem.isVisible()) {
            filtersMenuItem.setVisible(false);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        View view = inflateFragmentView(inflater, container, R.layout.fragment_list_nav);

        listFragmentView = new ListFragmentView(this, getNavDoc(), view);
        listFragmentView.setAdapter(getNavDoc());

        listFragmentView.setSearchTemplate(getNavDoc().getSearchTemplate());
        listFragmentView.setOnRemoveFiltersButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selections are cleared in memory at once and saved in the background;
                        // the list is refiltered only after the save succeeds, and a failed save
                        // shows an error dialog.
                        filtersDocument.clearSelectedFilters();
                        listFragmentView.hideNoDataPlaceholder();
                        new SimpleTask() {
                            @Override
                            protected void doInBackground() throws IOException, KeyValueDb.KeyValueDbException {
                                KeyValueDb eventSettingsDb = CoreFragment.mApp.getActiveEvent().getEventSettingsDb();
                                eventSettingsDb.put(filtersDocument.getId(), filtersDocument);
                            }

                            @Override
                            protected void onError(Throwable throwable) {
                                super.onError(throwable);

                                ErrorUiNotifier.showDialog(1600, "general.operation_failed");
                            }

                            @Override
                            protected void onSuccess() {
                                listFragmentView.filter(filtersDocument);
                            }
                        }.execute();
                    }
                });

        // On the first creation the source is loaded and rows are computed. If rows were cached,
        // they go straight back into the adapter, with firstLoading true so filters apply only
        // when selections exist.
        if (baseRowInfos == null) {
            listFragmentView.showProgressBar();
            final SourceLoader sourceLoader = getNavDoc().getSourceLoader();

            sourceLoader.loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List<Map<String, Object>> rawData) {
                    // Each list the stream emits is appended, and filters are rebuilt from it.
                    // Completion then checks whether anything arrived at all.
                    new BaseRowsDataCalculator(getNavDoc(), rawData).getRowInfos()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(rowInfoList -> {
                                addListSourceItems(rowInfoList, true);
                                listFragmentView.hideProgressBar();
                                listFragmentView.showContent();
                            }, e -> PrireRoLog.e(TAG, "Unable to calculate rows", e), () -> {
                                // The progress bar is also hidden here because, if no rows were
                                // emitted, the onNext step that hides it never ran.
                                if (listFragmentView.getAdapter().isEmpty()) {
                                    listFragmentView.hideProgressBar();
                                    listFragmentView.showNothingFoundPlaceholder();
                                } else {
                                    listFragmentView.hideNoDataPlaceholder();
                                }
                            });
                }

                @Override
                public void onError() {
                    listFragmentView.hideProgressBar();
                    listFragmentView.showNothingFoundPlaceholder();
                }
            });

        } else {
            addListSourceItemsInAdapter(baseRowInfos, true);
        }

        // Read after the adapter is set up so showSearchTextIfNecessary can restore the term when
        // the search view is initialised.
        searchQuery = getNavDoc().getSearchTerm();
        listFragmentView.setupViews();

        return listFragmentView.getView();
    }

    private void searchingQuery() {
        if (listFragmentView != null) {
            listFragmentView.onSearch(searchQuery);
        }
    }


    @Override protected void onPoppedFromBackStack() {
        // Only reacts when the filter screen was opened from this fragment. Clearing the document
        // makes the next tap wait for a fresh load. On tablets, filters are rebuilt here with
        // firstLoading false, so they apply even when nothing is selected.
        if (filterMenuClicked) {
            filtersDocument = null;

            if (mApp.isTablet()) {
                loadAndBuildFiltersChoices(false, listFragmentView.getAdapter().getInitialValues());
            }

            filterMenuClicked = false;
        }
    }

    @Override public boolean onBackPressed() {
        boolean isOnBackPressedConsumed;

        // An open search consumes the back press by collapsing; otherwise the parent decides.
        if (searchView != null && !searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            isOnBackPressedConsumed = true;
        } else {
            isOnBackPressedConsumed = super.onBackPressed();
        }
        return isOnBackPressedConsumed;
    }

    @Override protected void onReloadTriggered() {

        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List rawData) {
                // Both the cache and the adapter are emptied before the new rows arrive, so the
                // old rows are not kept alongside them.
                if (baseRowInfos != null) {
                    baseRowInfos.clear();
                }
                listFragmentView.getAdapter().clear();
                listFragmentView.getAdapter().notifyDataSetChanged();
                new BaseRowsDataCalculator(getNavDoc(), rawData).getRowInfos()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(rowInfoList -> addListSourceItems(rowInfoList, false),
                                e -> PrireRoLog.e(TAG, "Unable to calculate rows", e), () -> {
                                    if (listFragmentView.getAdapter().isEmpty()) {
                                        listFragmentView.showNothingFoundPlaceholder();
                                    } else {
                                        listFragmentView.hideNoDataPlaceholder();
                                    }
                                });
            }
        });

    }

    @Override
    public void onFilteringFinished(FilterResult filterResult) {
        // Only the no-match result changes the view; other results leave it as it is.
        if (filterResult == FilterResult.NOTHING_MATCH_FILTERS) {
            listFragmentView.showNothingMatchPlaceholder();
        }
    }

    private void addListSourceItems(List<BaseRowInfo> baseRowInfos, boolean firstLoading) {
        // An empty batch changes nothing and builds no filters.
        if (!baseRowInfos.isEmpty()) {
            if (this.baseRowInfos == null) {
                this.baseRowInfos = new ArrayList<>();
            }
            this.baseRowInfos.addAll(baseRowInfos);
            addListSourceItemsInAdapter(baseRowInfos, firstLoading);
        }
    }

    private void addListSourceItemsInAdapter(List<BaseRowInfo> baseRowInfos, boolean firstLoading) {
        if (!baseRowInfos.isEmpty()) {
            //During firsts load we must load and build filters.
            listFragmentView.getAdapter().addAll(baseRowInfos);
            // Filter choices are built from the rows passed in, not from the whole cache.
            loadAndBuildFiltersChoices(firstLoading, baseRowInfos);
            listFragmentView.getAdapter().notifyDataSetChanged();
        }
    }

    @VisibleForTesting
    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    @VisibleForTesting
    public void setFiltersMenuItem(MenuItem filterMenuItem) {
        this.filtersMenuItem = filterMenuItem;
    }

    @VisibleForTesting
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @VisibleForTesting
    public void setFilterDocument(FiltersDocument filtersDocument) {
        this.filtersDocument = filtersDocument;
    }
}
