/*
 * Shows a nav document's sessions as pages in a pager, with search and filter controls in the
 * menu. On the first view creation the source loader delivers raw session maps, and
 * RowsDataCalculator emits lists of row infos on the main thread. Each list is appended to
 * allDaysSessionData and grouped by CalculateDaysHeader into SessionPages, which are merged into
 * the pager adapter and cached as sessionPagesList. When the view is recreated, it is refilled
 * from that cache. Local broadcasts are registered in onCreate and unregistered in onDestroy, and
 * clear the filters or the search. onStop and reloads save the pager position, which
 * slideToCurrentDay restores.
 */
package com.prirero.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.pagers.SessionsViewPagerAdapter;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.tasks.precalculaterows.RowsDataCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.inflaters.rowinfo.BaseSessionRowInfo;
import com.prirero.android.ui.views.SessionsFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class SessionsNavFragment extends FilterableNavFragment<SessionsNavDoc, SessionsFragmentView> {
    /**
     * Key in a raw session map that fromSingleSessionData reads to pick the SessionType.
     */
    public static final String AGENDA_TYPE = "agenda_type";

    /**
     * Immutable snapshot of the adapter's pages, taken after every merge; onCreateView refills a
     * recreated view from it instead of loading again.
     */
    List<SessionPage> sessionPagesList;
    /**
     * Pager position saved in onStop and at the start of a reload; while non-null,
     * slideToCurrentDay returns to it instead of the configured start page.
     */
    protected Integer currentPage;
    protected SessionsFragmentView view;
    protected SessionsViewPagerAdapter pagerAdapter;
    private String searchText;
    private SearchView searchView;

    private static final int FIRST_PAGE_POSITION = 0;

    private MenuItem searchItem;

    /**
     * Row infos accumulated from every emitted batch; null means the source has never been loaded,
     * which selects the loading branch of onCreateView, and it feeds loadAndBuildFiltersChoices.
     */
    private List<BaseSessionRowInfo> allDaysSessionData;
    /**
     * Subscription of the running reload; while it is not disposed, onReloadTriggered ignores
     * newly loaded data.
     */
    private Disposable reloadOn;

    /**
     * Ties each agenda type string to the row render type used to draw its sessions.
     */
    public enum SessionType {
        Regular("regular", RowRenderType.RegularSession2Row),
        Master("master", RowRenderType.MasterSession2Row),
        Track("track", RowRenderType.TrackSession2Row);;

        public final String type;
        public final RowRenderType rowRenderType;

        private SessionType(String t, RowRenderType render) {
            type = t;
            rowRenderType = render;
        }

        /**
         * @return a {@link SessionType}, or Regular if unknown
         */
        @NonNull
        public static SessionType fromString(String from) {
            // Matching ignores case, so "MASTER" gives Master, while "workshop" or null falls back
            // to Regular.
            if (from != null) {
                for (SessionType t : SessionType.values()) {
                    if (t.type.equalsIgnoreCase(from)) {
                        return t;
                    }
                }
                return Regular;
            } else {
                return Regular;
            }
        }

        /**
         * @return a {@link SessionType}, or Regular if unknown
         */
        @NonNull
        public static SessionType fromRowRenderType(RowRenderType from) {
            // Compares by identity against each constant's render type; a render type owned by no
            // constant, or null, gives Regular.
            if (from != null) {
                for (SessionType t : SessionType.values()) {
                    if (t.rowRenderType == from) {
                        return t;
                    }
                }
                return Regular;
            } else {
                return Regular;
            }
        }

        /**
         * A missing key yields null and so Regular; a stored value that is not a String makes the
         * cast throw ClassCastException.
         */
        public static SessionType fromSingleSessionData(Map<String, Object> singleSessionData) {
            String type = (String) singleSessionData.get(AGENDA_TYPE);
            return fromString(type);
        }

        public String getString() {
            return type;
        }
    }

    /**
     * Clears every selected filter, saves the document, and only after the save succeeds refilters
     * the view; nothing happens until a filters document exists.
     */
    private BroadcastReceiver clearFiltersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (filtersDocument != null) {
                //Clear all selections
                filtersDocument.clearSelectedFilters();

                new SimpleTask() {

                    @Override
                    protected void doInBackground() throws IOException, KeyValueDb.KeyValueDbException {
                        // Saved in the active event's settings db under the id generated from this
                        // nav doc, so the cleared selection persists.
                        mApp.getActiveEvent().getEventSettingsDb().put(FiltersDocument.generateFilterId(getNavDoc()), filtersDocument);
                    }

                    @Override
                    protected void onError(Throwable throwable) {
                        super.onError(throwable);
                        // If the save fails, the in-memory selections stay cleared but the view is
                        // not refiltered.
                        ErrorUiNotifier.showDialog(1600, "general.operation_failed");
                    }

                    @Override
                    protected void onSuccess() {
                        view.filter(filtersDocument);
                    }
                }.execute();
            }
        }
    };

    /**
     * Lets other screens reset this fragment's search through a local broadcast.
     */
    private BroadcastReceiver clearSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearSearch();
        }
    };

    @VisibleForTesting
    public void clearSearch() {
        // Requires searchView to be set, by initSearchView or setSearchView; collapsing it to its
        // icon ends the visible query.
        searchText = "";
        searchView.setIconified(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Action names are the nav doc id plus a suffix, so each nav doc gets its own channels;
        // without an id nothing is registered, and onDestroy checks the same condition.
        if (getNavDoc().getId() != null) {
            IntentFilter filter = new IntentFilter(getNavDoc()
                    .getId() + "doc_of_filters_with_choices");
            LocalBroadcastManager.getInstance(mApp).registerReceiver(clearFiltersReceiver, filter);

            IntentFilter filter2 = new IntentFilter(getNavDoc()
                    .getId() + "clear_search_broadcast");
            LocalBroadcastManager.getInstance(mApp).registerReceiver(clearSearchReceiver, filter2);
        }

        registerBackStackListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tag is set on the root view at every start.
        getView().setTag("with_pager");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflateFragmentView(inflater, container, R.layout.fragment_sessions_nav);

        // A new SessionsFragmentView is bound to each freshly inflated root, so older view objects
        // are not reused.
        view = new SessionsFragmentView(this, getNavDoc(), rootView);

        //2 possible flows - the one that cached sessionPagesList or not
        if (allDaysSessionData == null) {
            // First-load branch: a fresh adapter is attached and the progress bar stays up until
            // the first batch of pages arrives or loading fails.
            pagerAdapter = new SessionsViewPagerAdapter(getChildFragmentManager(), mApp, getNavDoc());
            pagerAdapter.notifyDataSetChanged();
            view.setPagerAdapter(pagerAdapter);
            view.showProgressBar();

            // The callback parameter shadows the field, so inside these lambdas the bare
            // allDaysSessionData is the raw source list and the field is reached through
            // SessionsNavFragment.this.
            getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(@NonNull final List<Map<String, Object>> allDaysSessionData) {
                    RowsDataCalculator<BaseSessionRowInfo> calculator = new RowsDataCalculator<>(getNavDoc(), allDaysSessionData);

                    // Each emitted list is handled on the main thread: its rows are appended to
                    // the field, then grouped into pages and merged.
                    calculator.getRowInfos().observeOn(AndroidSchedulers.mainThread()).subscribe(rowInfos -> {
                        addSessionsInList(rowInfos);

                        NavDoc.RenderInfo.PaginationTemplates pagination
                                = getNavDoc().getRenderInfo().getPaginationTemplates();

                        // The pagination title template names each page; CalculateDaysHeader
                        // renders it per page key.
                        new CalculateDaysHeader(rowInfos, pagination.getTitle()).prepareValues()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(agendaPages -> {
                                    addInSessionPagesList(agendaPages);
                                    slideToCurrentDay(pagination);
                                    view.hideProgressBar();
                                    view.showContent();
                                    // Accessibility is updated for position 0 even when
                                    // slideToCurrentDay moved to another page.
                                    view.updateAccessibility(FIRST_PAGE_POSITION);

                                }, error -> {
                                    Timber.e(error, "Unable to calculate days headers");
                                });
                    }, error -> {
                        Timber.e(error, "Unable to calculate rows");
                    }, () -> {
                        // On completion, an empty raw source shows the nothing-found placeholder;
                        // filter choices are built from the accumulated row infos either way.
                        if (allDaysSessionData.isEmpty()) {
                            view.hideProgressBar();
                            view.showNothingFoundPlaceholder();
                        } else {
                            view.hideNoDataPlaceholder();
                        }
                        loadAndBuildFiltersChoices(true, SessionsNavFragment.this.allDaysSessionData);
                    });
                }

                @Override
                public void onError() {
                    // A failed load ends the spinner and shows the placeholder; no filter choices
                    // are built.
                    view.hideProgressBar();
                    view.showNothingFoundPlaceholder();
                }
            });
            view.setupViews();
        } else if (sessionPagesList != null) {
            view.setPagerAdapter(pagerAdapter);
            pagerAdapter.clear();
            addInPagerList(sessionPagesList);
            view.setupViews();

            // Only a position saved in onStop or at reload is restored here; otherwise the pager
            // stays where the adapter leaves it.
            if (currentPage != null) {
                NavDoc.RenderInfo.PaginationTemplates pagination = getNavDoc().getRenderInfo().getPaginationTemplates();
                slideToCurrentDay(pagination);
                view.updateAccessibility(currentPage);
            }
        }
        return view.getView();
    }

    private void addInSessionPagesList(List<SessionPage> sessionPages) {
        if (sessionPagesList == null) {
            sessionPagesList = new ArrayList<>();
        }

        // The adapter merges incoming pages into its own list, so the snapshot is taken from it
        // afterwards.
        addInPagerList(sessionPages); //merge mechanism
        // Copying the list keeps the cache intact when the adapter is later cleared on reload,
        // though the SessionPage objects themselves are still shared.
        sessionPagesList = ImmutableList.copyOf(pagerAdapter.getSessionPages());
    }

    private void addInPagerList(List<SessionPage> sessionPages) {
        pagerAdapter.addList(sessionPages);
    }

    /**
     * Appends each batch; the list is created lazily on the first batch.
     */
    public void addSessionsInList(List<BaseSessionRowInfo> baseSessions) {
        if (allDaysSessionData == null) {
            allDaysSessionData = new ArrayList<>();
        }

        allDaysSessionData.addAll(baseSessions);
    }


    // --------------  Page headers adaptor

    @SuppressWarnings("DuplicateStringLiteralInspection")
    public static class CalculateDaysHeader {
        /**
         * Groups row infos into pages by pageKey and titles each page from a template; the work
         * runs synchronously in prepareValues, and the Observable only wraps the result.
         */
        private final List<BaseSessionRowInfo> sessionRowInfos;
        private String pageTitleTemplate;

        public CalculateDaysHeader(List<BaseSessionRowInfo> sessionRowInfos, String pageTitleTemplate) {
            this.sessionRowInfos = sessionRowInfos;
            this.pageTitleTemplate = pageTitleTemplate;
        }

        /**
         * Example: rows with pageKeys "2", "1", "2" give page "1" with one row and page "2" with
         * two, in that order; keys sort as strings, so "10" comes before "9".
         */
        public Observable<List<SessionPage>> prepareValues() {
            // Split rows into pages by their pageKey
            Map<String, List<BaseSessionRowInfo>> perDaySessionData = StreamSupport.stream(sessionRowInfos).collect(Collectors.groupingBy(i -> i.pageKey));

            List<SessionPage> perDaySessionPages = StreamSupport.stream(perDaySessionData.entrySet()).map(p -> {
                // Groups from groupingBy are never empty, so the first row always exists; its
                // rawData is changed in place by adding "key", which the title template can use.
                RenderValues rv = p.getValue().iterator().next().rawData;
                rv.put("key", p.getKey());
                String title = MustacheHelper.execute(pageTitleTemplate, rv);

                return new SessionPage(p.getKey(), title, p.getValue());
            }).collect(Collectors.toList());


            // Sorted with SessionPage.compareTo, that is, by key.
            Collections.sort(perDaySessionPages);

            return Observable.just(perDaySessionPages);
        }
    }

    // ------------- Filter ctrls

    @Override
    public void setNavMenu() {
        Menu menu = inflateMenu(R.menu.list_nav_options);

        // Search is offered only when a nav doc exists and is marked searchable.
        final boolean searchMenuItemRequired = (getNavDoc() != null && getNavDoc().isSearchable());

        final MenuItem filtersMenuItem = menu.findItem(R.id.menu_filtering_trigger);
        addFiltersMenu(filtersMenuItem);

        searchItem = menu.findItem(R.id.menu_search);
        Themer.themeMenuItemIcon(searchItem);

        if (!searchMenuItemRequired) {
            searchItem.setVisible(false);
        }

        if (searchMenuItemRequired) {
            // Without a search item, setup stops here and themeMenuIcons is not applied.
            if (searchItem == null) {
                return;
            }
            searchItem.setTitle(getTrHelper().find("general.search"));

            // Expanding is always allowed; collapsing also resets the view's search results.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (view != null) {
                        view.resetSearch();
                    }
                    return true;
                }
            });
            initSearchView();
        }

        Themer.themeMenuIcons(menu);
    }

    private void initSearchView() {
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        this.searchView = searchView;
        Themer.themeSearchView(searchView);
        // Sets the search field's input type to a filter variation.
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_FILTER);
        // Keep the keyboard from switching to fullscreen extract mode
        int imeOptions = searchView.getImeOptions();
        searchView.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Listeners are attached before restoring the text, so the submit triggered by setQuery
        // reaches onQueryTextSubmit and reapplies the search.
        addListeners();
        showSearchTextIfNecessary();
    }

    @VisibleForTesting
    public void addListeners() {
        // Opening search hides the filter item; closing shows it again, and returning false keeps
        // SearchView's default close behavior.
        searchView.setOnSearchClickListener(view -> hideFilterMenuItem());
        searchView.setOnCloseListener(() -> {
            showFilterMenuItem();
            return false;
        });

        // Every change and every submit stores the text in searchText, which survives menu
        // rebuilds, and forwards it to the view; a submit also forces the keyboard down.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                searchText = newText;
                if (view != null) {
                    view.onSearch(searchText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                DeviceHelper.forceHideKeyboard(getActivity());
                searchText = query;
                if (view != null) {
                    view.onSearch(searchText);
                }
                return true;
            }
        });
        // The lambda's view parameter shadows the field; losing focus hides the keyboard for that
        // search view.
        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                DeviceHelper.hideKeyboard(PrireRoApplication.getInstance().getApplicationContext(), view);
            }
        });
    }

    @VisibleForTesting
    public void showSearchTextIfNecessary() {
        // Only non-empty text is restored; setQuery with submit true runs the submit listener,
        // then the view is expanded and focused with filters hidden.
        if (!Strings.isNullOrEmpty(searchText)) {
            searchView.setQuery(searchText, true);
            searchView.setIconified(false);
            searchView.requestFocus();
            hideFilterMenuItem();
        }
    }

    @VisibleForTesting
    public void hideFilterMenuItem() {
        // Needs filtersMenuItem, set by addFiltersMenu or setFiltersMenuItem.
        if (filtersMenuItem.isVisible()) {
            filtersMenuItem.setVisible(false);
        }
    }

    @VisibleForTesting
    public void showFilterMenuItem() {
        // The filter item comes back only when a filters document exists, so an unloaded filter
        // set stays hidden.
        if (!filtersMenuItem.isVisible() && filtersDocument != null) {
            filtersMenuItem.setVisible(true);
        }
    }


    @Override
    public void onDestroyOptionsMenu() {
        // Clears the view's search results when the menu is destroyed.
        if (view != null) {
            view.resetSearch();
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the pager position so slideToCurrentDay can return to it when the view is
        // recreated; the view must still exist here.
        currentPage = view.getViewHolder().pager.getCurrentItem();
    }

    @Override
    public void onDestroy() {
        // Mirrors the condition used in onCreate, so unregistering only happens for receivers that
        // were registered.
        if (getNavDoc().getId() != null) {
            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(clearFiltersReceiver);
            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(clearSearchReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPoppedFromBackStack() {
        // Reload the filter choices after returning from the filters screen,
        // so that the filter option is shown properly again
        if (filterMenuClicked) {
            // Dropping the document forces loadAndBuildFiltersChoices to rebuild it from the
            // accumulated rows, and the flag is reset so this runs once per visit.
            filtersDocument = null;
            loadAndBuildFiltersChoices(false, allDaysSessionData);
            filterMenuClicked = false;
        }
    }

    @Override
    protected void onReloadTriggered() {
        // Reloads without a spinner: the position is saved, the accumulated rows and adapter pages
        // are cleared, then the same batch pipeline as the first load runs.
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(@NonNull List<Map<String, Object>> allDaysSessionData) {
                if (reloadOn == null || reloadOn.isDisposed()) {
                    currentPage = view.getViewHolder().pager.getCurrentItem();
                    if (SessionsNavFragment.this.allDaysSessionData != null) {
                        SessionsNavFragment.this.allDaysSessionData.clear();
                    }
                    // sessionPagesList keeps the old snapshot until the first new batch is merged.
                    pagerAdapter.clear();

                    RowsDataCalculator<BaseSessionRowInfo> calculator = new RowsDataCalculator<>(getNavDoc(), allDaysSessionData);
                    reloadOn = calculator.getRowInfos()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(rowInfos -> {
                                addSessionsInList(rowInfos);

                                NavDoc.RenderInfo.PaginationTemplates pagination
                                        = getNavDoc().getRenderInfo().getPaginationTemplates();

                                new CalculateDaysHeader(rowInfos, pagination.getTitle()).prepareValues()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(agendaPages -> {
                                            // Each batch is merged into the adapter's pages, and
                                            // the field sessionPagesList is refreshed from them.
                                            addInSessionPagesList(agendaPages);
                                            // Because currentPage was just saved, this keeps the
                                            // user on the same position rather than the start
                                            // page.
                                            slideToCurrentDay(pagination);
                                        });

                            }, error -> {
                                PrireRoLog.e(TAG, "Unable to calculate rows", error);
                            }, () -> {
                                // Here allDaysSessionData is again the raw source list passed to
                                // the callback.
                                if (allDaysSessionData.isEmpty()) {
                                    view.showNothingFoundPlaceholder();
                                } else {
                                    view.hideNoDataPlaceholder();
                                }
                                loadAndBuildFiltersChoices(true, SessionsNavFragment.this.allDaysSessionData);
                            });
                }
            }
        });
    }

    /**
     * A saved position wins; otherwise the start page key template is rendered with empty values
     * and looked up among the adapter's pages.
     */
    private void slideToCurrentDay(NavDoc.RenderInfo.PaginationTemplates pagination) {
        // slide to the needed page according to pagination or current page position (pull to refresh)

        if (currentPage != null) {
            view.getViewHolder().pager.setCurrentItem(currentPage, false);
        } else {
            // Slide to the right section according to pagination
            try {
                String startPageKey = MustacheHelper.execute(pagination.getStartPageKey(), new RenderValues());
                // getPageFromKey never returns a negative value, so an unmatched key lands on the
                // first page.
                int page = getPageFromKey(startPageKey);
                if (page >= 0) {
                    view.getViewHolder().pager.setCurrentItem(page, false);
                }
            } catch (Exception e) {
                // Any failure while rendering or looking up the key is only logged, and the pager
                // is left unchanged.
                PrireRoLog.w(TAG, "Unable to find startpage key, no changes done to mActivationsAdapter");
            }
        }
    }

    /**
     * Linear search by key; with pages "1", "2", "3" and key "2" it returns 1, and no pages or no
     * match gives 0.
     */
    private int getPageFromKey(String startPageKey) {
        if (pagerAdapter == null || pagerAdapter.getSessionPages() == null || pagerAdapter.getSessionPages().size() == 0) {
            return FIRST_PAGE_POSITION;
        }
        for (int i = 0; i < pagerAdapter.getSessionPages().size(); i++) {
            SessionPage sessionPage = pagerAdapter.getSessionPages().get(i);
            if (startPageKey.equals(sessionPage.getKey())) {
                return i;
            }
        }
        return FIRST_PAGE_POSITION;
    }

    /**
     * One pager page; equality, hash and ordering all use the key only, so two pages with the same
     * key count as the same page whatever their rows.
     */
    public static class SessionPage implements Comparable<SessionPage> {
        private String key;
        private String title;
        private List<BaseRowInfo> values;

        public SessionPage(String key, String title, List<? extends BaseRowInfo> values) {
            this.key = key;
            this.title = title;
            // Unchecked cast; the caller's list is kept itself, so addItems and merge append to
            // that same list.
            this.values = (List<BaseRowInfo>) values;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public List<BaseRowInfo> getValues() {
            return values;
        }

        public void addItems(List<? extends BaseRowInfo> rows) {
            values.addAll(rows);
        }

        @Override
        public String toString() {
            return key;
        }

        @Override
        public int compareTo(@NonNull SessionPage another) {
            // Plain string order on keys, matching the sort in prepareValues.
            return key.compareTo(another.key);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SessionPage that = (SessionPage) o;
            return Objects.equal(key, that.key);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(key);
        }

        /**
         * Appends the other page's rows and keeps this page's key and title.
         */
        public void merge(SessionPage it) {
            values.addAll(it.getValues());
        }
    }

    /**
     * These setters let tests inject state that setNavMenu, initSearchView and the filter loading
     * otherwise provide.
     */
    @VisibleForTesting
    public void setFiltersMenuItem(MenuItem filtersMenuItem) {
        this.filtersMenuItem = filtersMenuItem;
    }

    @VisibleForTesting
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @VisibleForTesting
    public String getSearchText() {
        return searchText;
    }

    @VisibleForTesting
    public void setFilterDocument(FiltersDocument filterDocument) {
        this.filtersDocument = filterDocument;
    }

    @VisibleForTesting
    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

}
