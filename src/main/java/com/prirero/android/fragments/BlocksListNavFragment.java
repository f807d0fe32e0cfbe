/*
 * Shows a list of blocks from the nav document's data source in a recycler view, with search,
 * filtering, paging and live changes pushed through notifications. onCreateView registers a local
 * broadcast receiver, builds the view and adapter, and starts the first load. loadBlocks and
 * loadMore write search, filter and page entries into the data source params, call SourceLoader,
 * then copy the results into blocks or searchBlocks and into adapterCollection, the list the
 * adapter renders. Notifications arriving through the app reload receiver insert, remove, filter
 * or stage blocks, and staged blocks are prepended when the user taps the new-content button. The
 * isBusy flag is set when a load starts and cleared in onDsResult.
 */
package com.prirero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.adapters.recyclerviews.EndlessScroll;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.appscripts.core.ErrorResultException;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.fragments.agenda.FiltersBottomSheet;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.FilterCategory;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.BlocksListNavDoc;
import com.prirero.android.ui.views.BlocksListFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.SearchEvent;
import com.prirero.android.utils.function.Callback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Keeps two source lists, blocks for results without a search term and searchBlocks for the latest
 * search, plus adapterCollection, which mirrors whichever of the two is on screen.
 */
public class BlocksListNavFragment extends NavFragment<BlocksListNavDoc, BlocksListFragmentView> implements EndlessScroll {

    protected static final String TAG = BlocksListNavFragment.class.getSimpleName();
    /**
     * Created in onCreateView, so every method that touches it needs the view to exist first.
     */
    protected BlocksListFragmentView view;

    /**
     * Sentinel index returned by findInCollection when no block id matches.
     */
    private static final int NOT_FOUND = -1;
    /**
     * Notification type strings matched in onNotificationData; a type not listed among the cases
     * falls to the default branch and triggers a full reload.
     */
    public static final String NEW_CONTENT = "blocks:new-content";
    public static final String SET_LOADING = "set-loading";
    public static final String RELOAD_WITH = "reload-with";
    public static final String RELOAD_ON_UPDATE = "blocks:update";
    public static final String RELOAD_ON_INSERT = "blocks:insert";
    public static final String RELOAD_ON_REMOVE = "blocks:remove";
    public static final String RELOAD_ON_FILTER = "blocks:filter";
    /**
     * Keys inside a RELOAD_ON_FILTER payload, each holding a list of block ids.
     */
    public static final String RELOAD_ON_FILTER_KEEP_PARAM = "keep";
    public static final String RELOAD_ON_FILTER_REMOVE_PARAM = "remove";
    /**
     * Keys read from notification payloads or written into the data source params map.
     */
    public static final String KEY_PARAMS = "params";
    public static final String KEY_TARGET = "target";
    public static final String KEY_BLOCKS = "blocks";
    public static final String KEY_ADD_TO = "add_to";
    public static final String KEY_FILTERS = "filters";
    public static final String KEY_SEARCH = "search";
    public static final String KEY_ACTION_LABEL = "action_label";
    public static final String KEY_PAGE = "page";
    public static final String KEY_RELOAD_WITH_PARAMS = "reload_with_params";
    public static final String KEY_VALUE = "value";
    /**
     * Error text matched in the search error handler of loadBlocks to reset the search UI.
     */
    public static final String ERROR_NO_CONNECTION = "No connection";

    /**
     * Stays null until loadFiltersFromDs finishes; getSelectedFilterOptions reads the selected
     * flags of its options on every call.
     */
    public ArrayList<FilterCategory> filterCategories;
    /**
     * Null only before the first onCreateView; a non-null value on a later onCreateView means the
     * data is already loaded, so no new load starts.
     */
    private List<BlockInfo> blocks;
    private List<BlockInfo> searchBlocks;
    /**
     * Blocks delivered by NEW_CONTENT notifications and held here until addNewItems prepends them;
     * several notifications accumulate, and onReloadTriggered empties it.
     */
    private ArrayList<BlockInfo> newBlocks;
    private BlocksListRecyclerAdapter adapter;
    private boolean isBusy = false;
    /**
     * The page param the data source had when the list was first created; onReloadTriggered puts
     * it back so each reload starts from that page.
     */
    private Object initialPaginationInfo;
    /**
     * Updated on every keystroke by onQueryTextChange, so it can differ from the term used by the
     * last finished load.
     */
    private String searchQuery;
    private MenuItem filtersMenuItem;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Set by a RELOAD_WITH notification and never cleared, so every later reload carries it in the
     * params.
     */
    private Object reloadWithParams;

    /**
     * The same list instance is handed to the adapter, so its contents are changed in place and
     * followed by notify calls; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<BlockInfo> adapterCollection = new ArrayList<>();
    /**
     * Written by the app bar offset listener and reapplied when the view is recreated with data
     * already loaded.
     */
    private boolean headerExpanded;
    /**
     * With a position extra, only that item is refreshed; a missing or negative position does
     * nothing. Without the extra, the whole data set is refreshed.
     */
    private BroadcastReceiver updateAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                if (intent.hasExtra("BlocksListRecyclerAdapter#UpdateAdapterPosition")) {
                    int positionToUpdate = intent.getIntExtra("BlocksListRecyclerAdapter#UpdateAdapterPosition", -1);
                    if (positionToUpdate > -1) {
                        adapter.notifyItemChanged(positionToUpdate);
                        view.invalidateAdapterDecorations();
                    }
                } else {
                    adapter.notifyDataSetChanged();
                    view.invalidateAdapterDecorations();
                }
            }
        }
    };

    /**
     * Needs a navDoc and an enabled filters data source; setNavMenu hides the filter menu item
     * when this is false.
     */
    private boolean isFilterable() {
        return navDoc != null && navDoc.getFiltersDs() != null && navDoc.getFiltersDs().isEnabled();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Registered against the application instance; onDestroyView unregisters it, so the two
        // calls pair up for each view lifecycle.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(updateAdapterReceiver,
                new IntentFilter("BlocksListRecyclerAdapter#UpdateAdapter"));

        ViewGroup inflatedView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_blocks_list_nav);

        view = new BlocksListFragmentView(this, getNavDoc(), inflatedView);

        // Read from the nav document each time the view is built, so any term typed earlier is
        // replaced by the document's term.
        searchQuery = getNavDoc().getSearchTerm();

        if (searchBlocks == null) searchBlocks = new ArrayList<>();

        // The first creation starts a load; a recreated view keeps the existing lists and only
        // restores the header state.
        if (blocks == null) {
            blocks = new ArrayList<>();

            if (getNavDoc().getDataSource().getParams() != null
                    && getNavDoc().getDataSource().getParams().get(KEY_PAGE) != null) {
                initialPaginationInfo = getNavDoc().getDataSource().getParams().get(KEY_PAGE);
            }

            loadBlocks();
        } else {
            view.setAppBarExpanded(headerExpanded);
        }

        // The adapter is built once and reused when the view is recreated, seeded from blocks.
        if (adapter == null) {
            adapterCollection.clear();
            adapterCollection.addAll(blocks);
            adapter = new BlocksListRecyclerAdapter(adapterCollection, getNavThemeDirectives());
        }
        view.setAdapter(adapter);

        // The header counts as expanded unless fully collapsed: with a scroll range of 200, offset
        // -200 gives false and offset -50 gives true.
        view.setAppBarOffsetListener((appBarLayout, verticalOffset) ->
                headerExpanded = !(Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()));

        view.themeViews();

        return view.getView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        view.onConfigurationChanged(newConfig);
    }

    @SuppressLint("CheckResult")
    private void loadBlocks() {
        // isSearch is fixed when the call starts, and the result lambdas use that captured value,
        // so text typed during the load does not change which list receives the results.
        isBusy = true;
        getNavView().getSwipeRefreshLayout().setRefreshing(true);
        boolean isSearch = !Strings.isNullOrEmpty(searchQuery);

        // Search and filter entries are written or removed on each load so the request matches the
        // current UI state; the data source must already have a params map.
        if (isSearch) {
            getNavDoc().getDataSource().getParams().put(KEY_SEARCH, searchQuery);
        } else {
            getNavDoc().getDataSource().getParams().remove(KEY_SEARCH);
        }

        if (getSelectedFilterOptions() != null && !getSelectedFilterOptions().isEmpty()) {
            getNavDoc().getDataSource().getParams().put(KEY_FILTERS, getSelectedFilterOptions());
        } else {
            getNavDoc().getDataSource().getParams().remove(KEY_FILTERS);
        }

        // The load runs on the io scheduler. Results replace the list matching isSearch,
        // adapterCollection is refilled from it, and a search result scrolls back to the top.
        SourceLoader.forDataSource(getNavDoc().getDataSource(), getNavDoc().getId())
                .<List<BlockInfo>> load(new TypeReference<List<BlockInfo>>() {})
                .subscribeOn(Schedulers.io())
                .subscribe(loadedBlocks -> {
                    if (isSearch) {
                        searchBlocks.clear();
                        searchBlocks.addAll(loadedBlocks);
                    } else {
                        blocks.clear();
                        blocks.addAll(loadedBlocks);
                    }
                    adapterCollection.clear();
                    adapterCollection.addAll(isSearch ? searchBlocks : blocks);
                    adapter.notifyDataSetChanged();
                    if (isSearch) view.getViewHolder().recyclerView.smoothScrollToPosition(0);
                    onDsResult();
                }, e -> {
                    Timber.e(e);
                    if (isSearch) {
                        ErrorResultException.handleCase(e, (error) -> {
                            switch (error) {
                                case ERROR_NO_CONNECTION:
                                    if (searchMenuItem != null) {
                                        MenuItemCompat.collapseActionView(searchMenuItem);
                                    }
                                    if (searchView != null) {
                                        searchView.setQuery("",false);
                                        searchView.setIconified(true);
                                    }
                                    break;
                            }
                        });
                    }
                    onDsResult();
                });
    }

    @SuppressLint("CheckResult")
    private void search(String searchQuery) {
        this.searchQuery = searchQuery;
        view.saveScroll();
        loadBlocks();
    }

    @Override
    public void setNavMenu() {

        Menu menu = inflateMenu(R.menu.list_nav_options);

        filtersMenuItem = menu.findItem(R.id.menu_filtering_trigger);

        if (isFilterable()) {
            // Filter categories are fetched lazily on the first tap and cached in
            // filterCategories; later taps open the sheet directly.
            filtersMenuItem.setOnMenuItemClickListener(menuItem -> {

                if (filterCategories == null) {
                    loadFiltersFromDs(this::showFilterDialog);
                } else {
                    showFilterDialog();
                }

                return false;
            });

            // The icon shows whether at least one filter option is selected at the time the menu
            // is built.
            if (getSelectedFilterOptions() != null && !getSelectedFilterOptions().isEmpty()) {
                filtersMenuItem.setIcon(R.drawable.ic_filter_selected);
            } else {
                filtersMenuItem.setIcon(R.drawable.ic_filter_unselected);
            }

            Themer.themeMenuItemIcon(filtersMenuItem);
        } else {
            filtersMenuItem.setVisible(false);
        }

        boolean searchMenuItemRequired = getNavDoc() != null && getNavDoc().isSearchable();
        searchMenuItem = menu.findItem(R.id.menu_search);

        // The item is hidden when the document is not searchable; otherwise it gets a title, an
        // expand listener and a configured SearchView.
        if (!searchMenuItemRequired) {
            searchMenuItem.setVisible(false);
        }

        if (searchMenuItemRequired) {
            if (searchMenuItem == null) return;

            searchMenuItem.setTitle(getTrHelper().find("general.search"));

            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return false;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }
            });

            initSearchView();
        }

        Themer.themeMenuIcons(menu);
        super.setNavMenu();
    }

    /**
     * Stores the loaded categories, then runs the callback; the callback runs only from the
     * success handler shown here.
     */
    private void loadFiltersFromDs(Callback callback) {
        SourceLoader.forDataSource(navDoc.getFiltersDs(),navDoc.getId())
                .loadTypedSource(new TypeReference<ArrayList<FilterCategory>>(){},
                        new TypedSourceConsumer<ArrayList<FilterCategory>>() {
                            @Override
                            public void onTypedSourceLoaded(ArrayList<FilterCategory> filterCategories) {
                                BlocksListNavFragment.this.filterCategories = filterCategories;
                                callback.call();
                            }
                        });
    }

    /**
     * The sheet calls applyFilters when filters change; it is shown only while a fragment manager
     * is available.
     */
    private void showFilterDialog() {
        FiltersBottomSheet filterDialog = new FiltersBottomSheet();
        filterDialog.setFilters(filterCategories);
        filterDialog.setFiltersObserver(this::applyFilters);
        if (getFragmentManager() != null) {
            filterDialog.show(getFragmentManager(), "agenda_filter_dialog");
        }
    }

    /**
     * loadBlocks reads the current selection into the params, so the icon and the list both follow
     * the same selection.
     */
    private void applyFilters() {
        if (filtersMenuItem != null) {
            // getSelectedFilterOptions can return null, which counts as no selection here, like an
            // empty list.
            filtersMenuItem.setIcon(getSelectedFilterOptions() == null || getSelectedFilterOptions().isEmpty() ? R.drawable.ic_filter_unselected : R.drawable.ic_filter_selected);
        }
        loadBlocks();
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
                        // The list is created lazily, which is what makes a result with no
                        // selection come back as null.
                        if (filterOptions == null) filterOptions = new ArrayList<>();
                        Map<String, Object> mapForCategory = new HashMap<>();
                        mapForCategory.put("field", filterCategory.getField());
                        mapForCategory.put(KEY_VALUE, optionsForCategory);
                        filterOptions.add(mapForCategory);
                    }
                }
            }
        }
        return filterOptions;
    }

    private void initSearchView() {
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening a full-screen editor; the
        // listeners are attached before any saved query is restored into the view.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        Themer.themeSearchView(searchView);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_FILTER);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addSearchViewListeners();
        showSearchTextIfNecessary();
    }


    public void addSearchViewListeners() {
        // Opening the search field records an analytics search event.
        searchView.setOnSearchClickListener(v -> trackSearchEvent());

        // Closing drops the search param and returns to the unsearched list; returning false lets
        // SearchView run its default close handling as well.
        searchView.setOnCloseListener(() -> {
            getNavDoc().getDataSource().getParams().remove(KEY_SEARCH);
            showOriginalBlocks();
            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing only records the text; nothing is loaded until the query is submitted.
                searchQuery = newText;
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // When offline, a dialog is shown whose callback clears and collapses the
                // SearchView; when online, the stored searchQuery is searched and focus is cleared
                // so the keyboard stays down.
                DeviceHelper.forceHideKeyboard(getActivity());
                if (!NetworkHelper.isOnline()) {
                    NoInternetDialog noInternetDialog = new NoInternetDialog();
                    noInternetDialog.setNoInternetDialogListener(() -> {
                        if(searchView != null){
                            searchView.setQuery("",false);
                            searchView.setIconified(true);
                        }
                    });
                    noInternetDialog.show(getFragmentManager(),"no_internet_dialog");
                } else {
                    search(searchQuery);
                    searchView.clearFocus();
                }
                return true;
            }
        });
    }

    /**
     * Restores the unsearched list into the adapter. An empty list means nothing was loaded yet,
     * so a load starts; otherwise the scroll position saved by search is restored.
     */
    private void showOriginalBlocks() {
        adapterCollection.clear();
        adapterCollection.addAll(blocks);
        adapter.notifyDataSetChanged();
        view.invalidateAdapterDecorations();

        if (blocks.isEmpty()) {
            loadBlocks();
        } else {
            view.loadScroll();
        }
    }

    /**
     * Puts a non-empty stored query back into the SearchView, expanded but without focus.
     */
    public void showSearchTextIfNecessary() {
        if (!Strings.isNullOrEmpty(searchQuery)) {
            searchView.setQuery(searchQuery, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }
    }

    private void trackSearchEvent() {
        AnalyticManager.getInstance().add(new SearchEvent(false));
    }


    /**
     * While a load is running, a new pull-to-refresh only stops the spinner rather than starting a
     * second load.
     */
    public void refreshPage() {
        if (!isBusy) onReloadTriggered();
        else getNavView().getSwipeRefreshLayout().setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).unregisterReceiver(updateAdapterReceiver);
        super.onDestroyView();
    }

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {

        // Document changes and plain notifications reload the list; notifications carrying data go
        // to onNotificationData.
        return new AppReloadReceiver() {
            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
                BlocksListNavFragment.this.onReloadTriggered();
            }

            @Override
            protected void onNotify() {
                BlocksListNavFragment.this.onReloadTriggered();
            }

            @Override
            protected void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {
                BlocksListNavFragment.this.onNotificationData(notificationType, notificationData);
            }
        };
    }

    private void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {

        // The target must be a String or absent; equalsIgnoreCase returns false for a null target,
        // so targeted cases then do nothing.
        String target = (String) notificationData.get(KEY_TARGET);
        switch (notificationType) {
            // Acts only when the target is this nav document's id. Jackson's convertValue returns
            // null for a null input, so a payload without a blocks list falls through to the
            // single block entry.
            case RELOAD_ON_INSERT:
                if (getNavDoc().getId().equalsIgnoreCase(target)) {
                    BlockInfo[] blocksInfo = ObjectMapperFactory.getObjectMapper().convertValue(notificationData.get(KEY_BLOCKS), BlockInfo[].class);
                    if (blocksInfo != null) {
                        // insert multiple
                        addBlocksOnTopOrBottom(Arrays.asList(blocksInfo), notificationData);
                    } else {
                        // single block
                        BlockInfo blockInfo = ObjectMapperFactory.getObjectMapper().convertValue(notificationData.get("block"), BlockInfo.class);
                        addBlockOnTopOrBottom(blockInfo, notificationData);
                    }
                }
                break;
            case RELOAD_ON_REMOVE:
                // Here the target is a block id. It is looked up in both lists, but the adapter is
                // updated only for the list on screen, judged by whether the params hold a search
                // entry; the index is reused as the adapter position because adapterCollection
                // mirrors that list.
                int indexInBlocks = findInCollection(target, blocks);
                int indexInSearchBlocks = NOT_FOUND;
                if (searchBlocks != null) {
                    indexInSearchBlocks = findInCollection(target, searchBlocks);
                }

                if (indexInBlocks != NOT_FOUND) {
                    blocks.remove(indexInBlocks);
                    if (getNavDoc().getDataSource().getParams().get(KEY_SEARCH) == null) {
                        // Items are for default search
                        adapterCollection.remove(indexInBlocks);
                        adapter.notifyItemRemoved(indexInBlocks);
                        view.invalidateAdapterDecorations();
                    }
                }

                if (indexInSearchBlocks != NOT_FOUND) {
                    searchBlocks.remove(indexInSearchBlocks);
                    if (getNavDoc().getDataSource().getParams().get(KEY_SEARCH) != null) {
                        // Items are for custom search
                        adapterCollection.remove(indexInSearchBlocks);
                        adapter.notifyItemRemoved(indexInSearchBlocks);
                        view.invalidateAdapterDecorations();
                    }
                }
                break;
            case RELOAD_ON_FILTER:
                // Keep and remove lists are exclusive: a payload with both is logged and ignored.
                // A keep list removes every other block, and a remove list removes only the listed
                // blocks.
                ArrayList<String> idsToKeep = (ArrayList<String>) notificationData.get(RELOAD_ON_FILTER_KEEP_PARAM);
                ArrayList<String> idsToRemove = (ArrayList<String>) notificationData.get(RELOAD_ON_FILTER_REMOVE_PARAM);
                if (idsToKeep != null && !idsToKeep.isEmpty() && idsToRemove != null && !idsToRemove.isEmpty()) {
                    Timber.e("This filter notification has both Keep and Remove ids set, ignore it");
                    break;
                }
                if (idsToKeep != null && !idsToKeep.isEmpty()) {
                    BlocksListNavFragment.this.removeAllExcept(idsToKeep);
                }
                if (idsToRemove != null && !idsToRemove.isEmpty()) {
                    keepAllExcept(idsToRemove);
                }
                break;
            // Update notifications are accepted but cause no change here.
            case RELOAD_ON_UPDATE:
                break;
            case NEW_CONTENT:
                // Each item is converted to a BlockInfo and staged in newBlocks, then the
                // new-content button is shown with the payload's label.
                if (getNavDoc().getId().equalsIgnoreCase(target)) {
                    if (newBlocks == null) {
                        newBlocks = new ArrayList<>();
                    }
                    ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                    ArrayList<Object> newItems = (ArrayList<Object>) notificationData.get(KEY_BLOCKS);
                    for (Object item : newItems) {
                        newBlocks.add(mapper.convertValue(item, BlockInfo.class));
                    }
                    onNewItemsAvailable((String) notificationData.get(KEY_ACTION_LABEL));
                }
                break;
            // The value is converted to a Boolean and drives the refresh spinner for this document
            // only.
            case SET_LOADING:
                if (getNavDoc().getId().equalsIgnoreCase(target)) {
                    Boolean loading = ObjectMapperFactory.getObjectMapper().convertValue(notificationData.get("value"), Boolean.class);
                    getNavView().getSwipeRefreshLayout().setRefreshing(loading);
                }
                break;

            case RELOAD_WITH:
                // The params are stored before reloading so that this reload and every later one
                // carry them.
                if (getNavDoc().getId().equalsIgnoreCase(target)) {
                    reloadWithParams = notificationData.get(KEY_PARAMS);
                    onReloadTriggered();
                }
                break;
            default:
                onReloadTriggered();
        }
    }

    /**
     * A case-insensitive "bottom" appends; any other value, or none, prepends.
     */
    private void addBlocksOnTopOrBottom(List<BlockInfo> blocksInfo, HashMap<String, Object> notificationData) {
        if (notificationData.get(KEY_ADD_TO) != null && ((String) notificationData.get(KEY_ADD_TO)).equalsIgnoreCase("bottom")) {
            blocks.addAll(blocksInfo);
        } else {
            blocks.addAll(0, blocksInfo);
        }

        adapterCollection.clear();
        adapterCollection.addAll(blocks);
        // The whole list is copied into adapterCollection again and the whole data set is marked
        // changed, so both top and bottom inserts refresh the same way.
        adapter.notifyDataSetChanged();
        view.invalidateAdapterDecorations();

    }

    /**
     * The block goes into both lists with a matching single insert notice: with 5 items shown, a
     * bottom insert lands at position 5, a top insert at 0.
     */
    private void addBlockOnTopOrBottom(BlockInfo blockInfo, HashMap<String, Object> notificationData) {
        if (notificationData.get(KEY_ADD_TO) != null && ((String) notificationData.get(KEY_ADD_TO)).equalsIgnoreCase("bottom")) {
            blocks.add(blockInfo);
            adapterCollection.add(blockInfo);
            adapter.notifyItemInserted(adapterCollection.size() - 1);
        } else {
            blocks.add(0, blockInfo);
            adapterCollection.add(0, blockInfo);
            adapter.notifyItemInserted(0);
        }
        view.invalidateAdapterDecorations();
    }

    @SuppressLint("CheckResult")
    private void removeAllExcept(ArrayList<String> idsToKeep) {
        // Iterates a copy so removing from blocks does not disturb the iteration. After observeOn
        // each item is filtered, located and removed on the main thread before the next is
        // handled, so indexes follow earlier removals: blocks [a, b, c] with keep [b] removes a at
        // 0, then c at 1.
        Observable<BlockInfo> blockInfoObservable = Observable.fromIterable(new ArrayList<>(blocks));
        blockInfoObservable.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(b -> !idsToKeep.contains(b.getId()))
                .map(b -> blocks.indexOf(b))
                .subscribe(i -> {
                    blocks.remove(blocks.get(i));
                    adapterCollection.clear();
                    adapterCollection.addAll(blocks);
                    adapter.notifyItemRemoved(i);
                    view.invalidateAdapterDecorations();
                }, Timber::e);
    }

    @SuppressLint("CheckResult")
    private void keepAllExcept(ArrayList<String> idsToRemove) {
        // Same flow as removeAllExcept with the test inverted: only blocks whose ids are listed
        // are removed.
        Observable<BlockInfo> blockInfoObservable = Observable.fromIterable(new ArrayList<>(blocks));
        blockInfoObservable.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(b -> idsToRemove.contains(b.getId()))
                .map(b -> blocks.indexOf(b))
                .subscribe(i -> {
                    blocks.remove(blocks.get(i));
                    adapterCollection.clear();
                    adapterCollection.addAll(blocks);
                    adapter.notifyItemRemoved(i);
                    view.invalidateAdapterDecorations();
                }, Timber::e);
    }


    /**
     * Does nothing until the view has created both the list and the adapter. Resets the page to
     * its initial value, adds any stored reload params, hides the new-content button and drops
     * staged blocks before loading.
     */
    @Override
    protected void onReloadTriggered() {

        if (blocks != null && adapter != null) {
            isBusy = true;

            if (getNavDoc().getDataSource().getParams() != null) {
                getNavDoc().getDataSource().getParams().put(KEY_PAGE, initialPaginationInfo);

                if (reloadWithParams != null) {
                    getNavDoc().getDataSource().getParams().put(KEY_RELOAD_WITH_PARAMS, reloadWithParams);
                }
            }

            toggleLoadNewVisibility(false);
            if (newBlocks != null) {
                newBlocks.clear();
            }

            // A non-empty query is reloaded through search, which also saves the scroll position.
            if (Strings.isNullOrEmpty(searchQuery)) {
                loadBlocks();
            } else {
                search(searchQuery);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * True from the start of a load until onDsResult runs.
     */
    @Override
    public boolean isBusy() {
        return isBusy;
    }

    @Override
    @SuppressLint("CheckResult")
    public void loadMore(Map<String, Object> params) {
        isBusy = true;
        adapter.setLoading(true);

        DataSource ds = getNavDoc().getDataSource();
        ds.getParams().put(KEY_PAGE, params);

        SourceLoader.forDataSource(getNavDoc().getDataSource(), getNavDoc().getId())
                    .<List<BlockInfo>>load(new TypeReference<List<BlockInfo>>() {})
                    .subscribeOn(Schedulers.io())
                    .subscribe(loadedBlocks -> {
                        adapter.setLoading(false);
                        getNavDoc().getDataSource().getParams().remove(KEY_PAGE);
                        if (loadedBlocks != null) {
                            // Loaded items go to searchBlocks or blocks depending on whether the
                            // params hold a search entry, and are appended to adapterCollection
                            // either way.
                            if (getNavDoc().getDataSource().getParams().get(KEY_SEARCH) != null) {
                                searchBlocks.addAll(loadedBlocks);
                            } else {
                                blocks.addAll(loadedBlocks);
                            }
                            adapterCollection.addAll(loadedBlocks);
                            // The insert position is the size adapterCollection had before it grew
                            // by the loaded size.
                            adapter.notifyItemRangeInserted(adapterCollection.size() - loadedBlocks.size(), loadedBlocks.size());
                            onDsResult();
                        }
                    }, e -> {
                        Timber.e(e);
                        adapter.setLoading(false);
                        getNavDoc().getDataSource().getParams().remove(KEY_PAGE);

                        onDsResult();
                    });
    }

    /**
     * Every result path ends here to clear the busy flag, stop the spinner and refresh the item
     * decorations.
     */
    private void onDsResult() {
        isBusy = false;
        getNavView().getSwipeRefreshLayout().setRefreshing(false);
        view.invalidateAdapterDecorations();
    }

    private void onNewItemsAvailable(String actionLabel) {
        // The click listener removes itself before adding items, so a quick second tap cannot
        // prepend the same blocks twice.
        TextView loadButton = getNavView().getViewHolder().newBlocksTextView;
        if (loadButton != null) {
            loadButton.setText(actionLabel);
            toggleLoadNewVisibility(true);
            loadButton.setOnClickListener(v -> {
                loadButton.setOnClickListener(null);
                addNewItems();
            });

        }
    }

    private void addNewItems() {
        // Staged blocks are prepended to blocks, the list scrolls to the top, and newBlocks is
        // emptied so later notifications start a new batch.
        View loadButton = getNavView().getViewHolder().newBlocksTextView;
        if (loadButton != null) {
            toggleLoadNewVisibility(false);
            loadButton.setOnClickListener(null);

            // The adapter is told the whole current range went away before newBlocks are
            // prepended and copied into adapterCollection, then the whole new range is announced.
            // With 10 shown and 3 new, that is remove 0..9, then insert 0..12.
            adapter.notifyItemRangeRemoved(0, adapterCollection.size());
            blocks.addAll(0, newBlocks);
            adapterCollection.clear();
            adapterCollection.addAll(blocks);
            adapter.notifyItemRangeInserted(0, adapterCollection.size());
            view.getViewHolder().recyclerView.smoothScrollToPosition(0);
            newBlocks.clear();
            view.invalidateAdapterDecorations();
        }
    }

    /**
     * Showing fades from alpha 0 and half scale up to alpha 0.95 and full scale over 300 ms,
     * becoming VISIBLE when the animation starts. Hiding runs the reverse, then sets GONE and
     * removes the click listener when it ends.
     */
    private void toggleLoadNewVisibility(boolean visibility) {
        TextView loadButton = getNavView().getViewHolder().newBlocksTextView;

        if ((loadButton.getVisibility() == View.VISIBLE && visibility)
                || (loadButton.getVisibility() == View.GONE && !visibility)) {
            // Skip if the View is already in selected state, don't take into account the transitioning views
            return;
        }

        final float shownAlpha = 0.95f;
        loadButton.setAlpha(visibility ? 0f : shownAlpha);
        loadButton.setScaleX(visibility ? 0.5f : 1f);
        loadButton.setScaleY(visibility ? 0.5f : 1f);
        loadButton
                .animate()
                .alpha(visibility ? shownAlpha : 0f)
                .scaleX(visibility ? 1f : 0.5f)
                .scaleY(visibility ? 1f : 0.5f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (visibility) loadButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!visibility) {
                            loadButton.setVisibility(View.GONE);
                            loadButton.setOnClickListener(null);
                        }
                    }
                })
                .setDuration(300)
                .start();
    }

    /**
     * Returns the index of the first block whose id matches the target, ignoring case, or
     * NOT_FOUND.
     */
    private int findInCollection(String target, List<BlockInfo> collection){
        for (int i = 0; i < collection.size(); i++) {
            BlockInfo cardInfo = collection.get(i);
            if (cardInfo.getId().equalsIgnoreCase(target)) {
                return i;
            }
        }
        return NOT_FOUND;
    }
}
