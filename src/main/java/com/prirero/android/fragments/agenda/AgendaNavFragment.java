/*
 * Shows an agenda as a pager of day pages with a calendar picker, a filter bottom sheet and a
 * search field that narrow the rows. The calendar and the filter categories load asynchronously
 * from separate data sources, and each completion leads to loadDaysIfReady. The pager is built
 * only when the calendar has days and, if filters are enabled, the categories have arrived.
 * Disabled days get no page, so calendarIndices maps pages to day indices and pagerOffset maps day
 * indices back to pages. An inner AgendaProvider gives the pager adapter its day count, and each
 * row request carries the current pagination, filters and search text.
 */
package com.prirero.android.fragments.agenda;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.google.common.collect.Multimap;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.AgendaViewPagerAdapter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.DelayedAppReloadReceiver;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FilterCategory;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.agenda.DayInfo;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.AgendaFragmentView;
import com.prirero.android.ui.views.agenda.CalendarPicker;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.SearchEvent;
import com.prirero.android.utils.function.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaNavFragment extends NavFragment<AgendaNavDoc, AgendaFragmentView> implements CalendarPicker.Callbacks {
    /**
     * Keys that getAgendaRows writes into the nav doc's data source params before each row load.
     */
    public static final String KEY_PAGINATION = "page";
    public static final String KEY_FILTERS = "filters";
    public static final String KEY_SEARCH = "search";

    /**
     * Notification type that onNotificationData rebroadcasts under AGENDA_SLOT_RELOAD.
     */
    public static final String RELOAD_ON_RELOAD_SLOT = "agenda:reload-slot";
    public static final String AGENDA_SLOT_RELOAD = "slotUpdated";

    /**
     * Notification type that onNotificationData rebroadcasts under AGENDA_DAY_UPDATE.
     */
    public static final String RELOAD_ON_UPDATE = "rows:update";
    public static final String AGENDA_DAY_UPDATE = "rowsUpdated";

    /**
     * Day indices of the enabled days, in order, so page p shows day calendarIndices.get(p);
     * rebuilt on every calendar load.
     */
    private ArrayList<Integer> calendarIndices;

    protected AgendaFragmentView view;
    protected AgendaViewPagerAdapter pagerAdapter;

    private CalendarInfo calendarInfo;

    private AgendaProvider agendaProvider;
    /**
     * pagerOffset[i] counts the disabled days up to and including day i, so day i sits on page i -
     * pagerOffset[i]. For days [enabled, disabled, enabled] it is [0, 1, 1] and calendarIndices is
     * [0, 2], so day 2 is page 1.
     */
    private int[] pagerOffset;
    /**
     * Set to the current time by narrowResults and exposed to the adapter through the provider.
     */
    private long lastNarrowingTimestamp;

    /**
     * Recorded in onStart so onConfigurationChanged reacts only when the orientation really
     * differs.
     */
    private int screenOrientation;

    //filters required fields/methods
    public ArrayList<FilterCategory> filterCategories;
    /**
     * Assigned in setNavMenu; hideFilterMenuItem and showFilterMenuItem dereference it, so they
     * need setNavMenu to have run.
     */
    private MenuItem filtersMenuItem;

    //search required fields
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * Current query; null or empty means no search, which drops KEY_SEARCH and selects the
     * no-content empty state.
     */
    private String searchText;

    @Override
    public void onStart() {
        super.onStart();
        getView().setTag("with_pager");
        // Baseline for the orientation check in onConfigurationChanged.
        screenOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void setTitle() {
        // The nav doc title is a lookup key, resolved through the translation helper.
        super.setTitle(getTrHelper().find(getNavDoc().getTitle()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The provider reads the fragment's fields at call time, so the adapter always sees the
        // latest calendar, filters and search text.
        agendaProvider = new AgendaProvider() {
            private static final long serialVersionUID = -1551598439919204106L;

            @Override
            public long getLastNarrowingTimestamp() {
                return lastNarrowingTimestamp;
            }

            @Override
            public int getNumberOfDays() {
                // Zero until a calendar has loaded.
                return calendarIndices != null ? calendarIndices.size() : 0;
            }

            @Override
            public ArrayList<Integer> getCalendarIndices() {
                return calendarIndices;
            }

            @Override
            public void getAgendaRows(int position, Map<String, Object> lastRowInfo, TypedSourceConsumer<List<BaseAgendaRowInfo>> listener) {
                // The params map is shared and changed in place, so each call overwrites the
                // values of the one before. When it is null, rows load with no pagination, filter
                // or search values.
                if (getNavDoc().getDataSource().getParams() != null) {
                    // The first page of a day uses that day's own pagination info. Later pages
                    // pass the lastRowInfo returned with the previous page. position indexes
                    // calendarInfo's days.
                    getNavDoc().getDataSource().getParams().put(KEY_PAGINATION, lastRowInfo == null ? calendarInfo.getDays().get(position).getPaginationInfo() : lastRowInfo);
                    getNavDoc().getDataSource().getParams().put(KEY_FILTERS, getSelectedFilterOptions());
                    // Removing the key, rather than sending an empty string, keeps a cleared query
                    // from lingering in the shared params.
                    if (Strings.isNullOrEmpty(searchText)) {
                        getNavDoc().getDataSource().getParams().remove(KEY_SEARCH);
                    } else {
                        getNavDoc().getDataSource().getParams().put(KEY_SEARCH, searchText);
                    }
                }

                getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BaseAgendaRowInfo>>() {}, listener);
            }

            @Override
            public AgendaNavDoc.EmptyStateData getEmptyStateData() {
                // Active filters or search show the no-results state; otherwise the no-content
                // state is shown.
                if ((getSelectedFilterOptions() != null && !getSelectedFilterOptions().isEmpty()) || (searchText != null && !searchText.isEmpty())) {
                    return getNavDoc().getNoResults();
                } else {
                    return getNavDoc().getNoContent();
                }
            }
        };
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflatedView = inflateFragmentView(inflater, container, R.layout.fragment_agenda_nav);

        view = new AgendaFragmentView(this, getNavDoc(), inflatedView);

        // All three being present means the fragment kept its state while its view was destroyed,
        // so the pager is rebuilt from memory without any loading.
        if (calendarInfo != null && filterCategories != null && pagerAdapter != null) {
            // false skips loadDaysIfReady, because initPager is called directly next.
            onCalendarInfoLoaded(false);
            initPager();
        } else {
            // Otherwise only the missing pieces are loaded; their completions reach
            // loadDaysIfReady, which builds the pager once both are ready.
            view.showProgressBar();
            if (calendarInfo == null) {
                loadCalendarFromDs();
            } else {
                onCalendarInfoLoaded(false);
            }

            if (filterCategories == null) {
                loadFiltersFromDs(null);
            } else {
                onFiltersLoaded(false, null);
            }
        }

        // Replaces any query held from before with the nav doc's search term.
        searchText = getNavDoc().getSearchTerm();
        view.setupViews();

        return view.getView();
    }

    private void initPager() {
        // The adapter is created once and reused when the view is recreated.
        if (pagerAdapter == null) {
            pagerAdapter = new AgendaViewPagerAdapter(getChildFragmentManager(), agendaProvider);
        }

        view.getViewHolder().pager.setAdapter(pagerAdapter);
        // Converts the selected day index into a page. A disabled selected day maps to the page of
        // the nearest earlier enabled day; with offsets [0, 1, 1], day 1 gives page 0.
        view.getViewHolder().pager.setCurrentItem(calendarInfo.getSelectedDay() - pagerOffset[calendarInfo.getSelectedDay()]);
        view.getViewHolder().pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the page back to a day index so the picker and calendarInfo stay in
                // sync with swipes.
                view.getViewHolder().getCalendarPicker().updateSelectedPosition(calendarIndices.get(position));
                calendarInfo.setSelectedDay(calendarIndices.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Stops the ViewPager from saving and restoring its own position; the position always
        // comes from calendarInfo instead.
        view.getViewHolder().pager.setSaveEnabled(false);
    }

    private void loadCalendarFromDs() {
        SourceLoader.forDataSource(navDoc.getCalendarDs(), navDoc.getId())
            .loadTypedSource(new TypeReference<CalendarInfo>() {}, new TypedSourceConsumer<CalendarInfo>() {
                @Override
                public void onTypedSourceLoaded(CalendarInfo calendarInfo) {
                    // The progress bar is hidden even when the result is unusable.
                    view.hideProgressBar();

                    // A null or dayless result leaves the previous calendarInfo in place and
                    // builds nothing.
                    if (calendarInfo != null && calendarInfo.getDays() != null && !calendarInfo.getDays().isEmpty()) {
                        AgendaNavFragment.this.calendarInfo = calendarInfo;
                        // true lets this load trigger pager setup through loadDaysIfReady.
                        onCalendarInfoLoaded(true);
                    }
                }
            });
    }

    private void onCalendarInfoLoaded(boolean loadedFromDs) {
        // Both maps are rebuilt from scratch, so a reload with different enabled days replaces the
        // old mapping.
        pagerOffset = new int[calendarInfo.getDays().size()];
        int offset = 0;
        calendarIndices = new ArrayList<>();
        for (int i=0; i<calendarInfo.getDays().size(); i++) {
            if (!calendarInfo.getDays().get(i).isEnabled()) {
                offset++;
            } else {
                calendarIndices.add(i);
            }

            pagerOffset[i] = offset;
        }

        // When every day is disabled, the picker is hidden and the empty state is shown instead of
        // a pager.
        if (offset == calendarInfo.getDays().size()) {
            view.getViewHolder().getCalendarPicker().setVisibility(View.GONE);
            view.showNoData(agendaProvider.getEmptyStateData());
        } else {
            view.hideNoData();

            // A single day needs no picker.
            if (calendarInfo.getDays().size() == 1) {
                view.getViewHolder().getCalendarPicker().setVisibility(View.GONE);
            } else {
                view.getViewHolder().getCalendarPicker().setVisibility(View.VISIBLE);
                view.getViewHolder().getCalendarPicker().setDays(calendarInfo.getDays());
                view.getViewHolder().getCalendarPicker().setListener(this);

                // Posted so the selection is applied after the picker has taken the new days and
                // been laid out.
                view.getViewHolder().getCalendarPicker().post(() -> {
                    view.getViewHolder().getCalendarPicker().updateSelectedPosition(calendarInfo.getSelectedDay());
                });
            }

            if (loadedFromDs) {
                loadDaysIfReady();
            }
        }
    }

    private void loadDaysIfReady() {
        if (calendarInfo != null && calendarInfo.getDays() != null && !calendarInfo.getDays().isEmpty()) {
            // While filters are enabled but not yet loaded, this waits; the filter load calls back
            // here when it completes.
            if (filterCategories == null && navDoc.getFiltersDs() != null && navDoc.getFiltersDs().isEnabled()) {
                return;
            }

            // The first call builds the pager. Later calls, such as after a reload, notify the
            // existing adapter through onNavReady.
            if (pagerAdapter == null) {
                initPager();
            } else {
                pagerAdapter.onNavReady();
            }
        }
    }

    /**
     * callback runs after the categories are stored; the filter menu uses it to open the dialog
     * once loading finishes.
     */
    private void loadFiltersFromDs(final Callback callback) {
        SourceLoader.forDataSource(navDoc.getFiltersDs(), navDoc.getId())
            .loadTypedSource(new TypeReference<ArrayList<FilterCategory>>() {}, new TypedSourceConsumer<ArrayList<FilterCategory>>() {
                @Override
                public void onTypedSourceLoaded(ArrayList<FilterCategory> filterCategories) {
                    // May be null, in which case getSelectedFilterOptions returns null and no
                    // filters are sent.
                    AgendaNavFragment.this.filterCategories = filterCategories;

                    onFiltersLoaded(true, callback);
                }
            });
    }

    private void onFiltersLoaded(boolean loadedFromDs, Callback callback) {
        // Only a fresh load moves on to pager setup; restored filters are handled by onCreateView.
        if (loadedFromDs) {
            loadDaysIfReady();
        }

        if (callback != null) {
            callback.call();
        }
    }

    private void narrowResults() {
        if (pagerAdapter != null) {
            // The timestamp is set before notifyDataSetChanged, so the adapter sees the new value
            // while it refreshes.
            lastNarrowingTimestamp = System.currentTimeMillis();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void showFilterDialog() {
        FiltersBottomSheet filterDialog = new FiltersBottomSheet();

        filterDialog.setFilters(filterCategories);
        // When the sheet reports a change, narrowing refreshes the pages, and the next
        // getAgendaRows call reads the current selections.
        filterDialog.setFiltersObserver(() -> {
            narrowResults();
        });

        // The dialog is shown only while a fragment manager is available.
        if (getFragmentManager() != null) {
            filterDialog.show(getFragmentManager(), "agenda_filter_dialog");
        }
    }

    private boolean isFilterable() {
        return (navDoc != null && navDoc.getFiltersDs() != null && navDoc.getFiltersDs().isEnabled());
    }

    @Override
    public void setNavMenu() {
        Menu menu = inflateMenu(R.menu.list_nav_options);

        filtersMenuItem = menu.findItem(R.id.menu_filtering_trigger);

        // The filter item appears only when the filters data source exists and is enabled.
        if (isFilterable()) {
            filtersMenuItem.setOnMenuItemClickListener(menuItem -> {
                if (filterCategories == null) {
                    // Categories not loaded yet are fetched first, and the dialog opens from the
                    // load callback.
                    loadFiltersFromDs(this::showFilterDialog);
                } else {
                    showFilterDialog();
                }

                return false;
            });

            // The icon shows whether any option is selected. It is recalculated only when
            // setNavMenu runs.
            if (getSelectedFilterOptions() != null && !getSelectedFilterOptions().isEmpty()) {
                filtersMenuItem.setIcon(R.drawable.ic_filter_selected);
            } else {
                filtersMenuItem.setIcon(R.drawable.ic_filter_unselected);
            }

            Themer.themeMenuItemIcon(filtersMenuItem);
        } else {
            filtersMenuItem.setVisible(false);
        }

        searchItem = menu.findItem(R.id.menu_search);
        // The search item is optional in the menu.
        if (searchItem != null) {
            searchItem.setTitle(getTrHelper().find("general.search"));
            initSearchView();
        }
    }

    @VisibleForTesting
    public void initSearchView() {
        // Requires searchItem to be set, which setNavMenu does before calling this.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_FILTER);
        int searchImeOptions = searchView.getImeOptions();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its full-screen extract
        // editor, for example in landscape.
        searchView.setImeOptions(searchImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Opening search hides the filter item and records a search analytics event.
        searchView.setOnSearchClickListener(clickedView -> {
            hideFilterMenuItem();
            trackSearchEvent();
        });
        searchView.setOnCloseListener(() -> {
            // The filter item comes back only when filtering is enabled, matching setNavMenu.
            if (isFilterable()) {
                showFilterMenuItem();
            }
            searchView.onActionViewCollapsed();
            DeviceHelper.hideKeyboard(PrireRoApplication.getInstance().getApplicationContext(), searchView);
            // Returning true tells SearchView the close is fully handled here.
            return true;
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing an active query does anything here. The search resets and
                // collapses, and narrowing runs after a short delay; typing alone never narrows.
                if (newText == null || newText.length() == 0) {
                    if (searchText != null && searchText.length() > 0) {
                        searchText = newText;
                        searchView.onActionViewCollapsed();

                        // Posted so that it runs after onActionViewCollapsed.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(AgendaNavFragment.this::narrowResults, 20);
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting stores the query and refreshes the pages at once.
                DeviceHelper.forceHideKeyboard(getActivity());
                searchText = query;

                narrowResults();
                searchView.clearFocus();
                return true;
            }
        });
        // Restores an existing query in the expanded field without submitting it again, and leaves
        // the field unfocused.
        if(!Strings.isNullOrEmpty(searchText)) {
            searchView.setQuery(searchText, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }

        DeviceHelper.forceHideKeyboard(getActivity());
    }

    private void trackSearchEvent() {
        AnalyticManager.getInstance().add(new SearchEvent(true));
    }

    @VisibleForTesting
    public void hideFilterMenuItem() {
        if (filtersMenuItem.isVisible())
            filtersMenuItem.setVisible(false);
    }

    @VisibleForTesting
    public void showFilterMenuItem() {
        if (!filtersMenuItem.isVisible()){
            filtersMenuItem.setVisible(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real orientation change scrolls the picker. The 100 ms delay lets it lay out for
        // the new width first.
        if (newConfig.orientation != screenOrientation) {
            screenOrientation = newConfig.orientation;
            view.getViewHolder().getCalendarPicker().postDelayed(() -> {
                view.getViewHolder().getCalendarPicker().scrollToSelectedPosition();
            }, 100);
        }
    }

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // Document changes and plain notifies both reload the calendar and the filters.
        // Notification data is forwarded one entry at a time as a type and its payload.
        return new DelayedAppReloadReceiver() {
            @Override
            protected void onDocumentChanged(List<HashMap<String, Object>> changedDocs) {
                onReloadTriggered();
            }

            @Override
            protected void onNotify() {
                onReloadTriggered();
            }

            @Override
            protected void onNotificationData(Multimap<String, HashMap<String, Object>> notificationsData) {
                for (Map.Entry<String, HashMap<String, Object>> namedNotificationData : notificationsData.entries()) {
                    AgendaNavFragment.this.onNotificationData(namedNotificationData.getKey(), namedNotificationData.getValue());
                }
            }
        };
    }

    /**
     * Maps a notification type to a local broadcast action, with the payload in the "data" extra.
     * Unknown types are ignored.
     */
    private void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {
        switch (notificationType) {
            case RELOAD_ON_UPDATE:
                Intent updateIntent = new Intent(AGENDA_DAY_UPDATE);
                updateIntent.putExtra("data", notificationData);
                LocalBroadcastManager.getInstance(mApp).sendBroadcast(updateIntent);
                break;

            case RELOAD_ON_RELOAD_SLOT:
                Intent reloadIntent = new Intent(AGENDA_SLOT_RELOAD);
                reloadIntent.putExtra("data", notificationData);
                LocalBroadcastManager.getInstance(mApp).sendBroadcast(reloadIntent);
                break;
        }
    }

    @Override
    protected void onReloadTriggered() {
        // Each completed load reaches loadDaysIfReady, so with an existing adapter, onNavReady can
        // run once per source on a single reload.
        loadCalendarFromDs();
        loadFiltersFromDs(null);
    }

    @Nullable
    private List<Map<String, Object>> getSelectedFilterOptions() {
        List<Map<String, Object>> filterOptions = null;
        if (filterCategories != null && !filterCategories.isEmpty()) {
            for (FilterCategory filterCategory : filterCategories) {
                if (filterCategory.getOptions() != null && !filterCategory.getOptions().isEmpty()) {
                    List<String> optionsForCategory = new ArrayList<>();
                    for (FilterCategory.FilterOption filterOption : filterCategory.getOptions()) {
                        if (filterOption != null && filterOption.isSelected()) {
                            optionsForCategory.add(filterOption.getValue());
                        }
                    }
                    if (!optionsForCategory.isEmpty()) {
                        if (filterOptions == null) {
                            filterOptions = new ArrayList<>();
                        }
                        Map<String, Object> mapForCategory = new HashMap<>();
                        mapForCategory.put("field", filterCategory.getField());
                        mapForCategory.put("value", optionsForCategory);
                        filterOptions.add(mapForCategory);
                    }
                }
            }
        }
        return filterOptions;
    }

    @Override
    public void onDayPicked(int position) {
        // position is a day index, so it is converted into a page before smooth-scrolling.
        view.getViewHolder().pager.setCurrentItem(position - pagerOffset[position], true);
        calendarInfo.setSelectedDay(position);
    }

    /**
     * Calendar data from the JSON keys "days" and "selected_day_index". selectedDay is a day
     * index, not a page, and is updated as the user moves between days.
     */
    public static class CalendarInfo implements Serializable {
        private static final long serialVersionUID = -2170373960965294959L;

        @JsonProperty("days")
        private List<DayInfo> days;

        @JsonProperty("selected_day_index")
        private int selectedDay;

        public List<DayInfo> getDays() {
            return days;
        }

        public int getSelectedDay() {
            return selectedDay;
        }

        public void setSelectedDay(int selectedDay) {
            this.selectedDay = selectedDay;
        }
    }
}
