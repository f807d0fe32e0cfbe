/*
 * Provides a search screen whose query box is a SearchView in the options menu. Typed text is
 * debounced through a Handler for SEARCH_DELAY, while a submitted query is posted with no delay.
 * The Handler calls performSearch, which cancels any running SearchExecutor and starts a new one
 * against the nav doc's data source. The raw result rows go through BaseRowsDataCalculator and are
 * put into the list adapter on the main thread. The last rows are kept in baseRowInfos, so a
 * recreated view refills the list without searching again.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.tasks.SearchExecutor;
import com.prirero.android.tasks.precalculaterows.BaseRowsDataCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.SearchFragmentView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SearchNavFragment extends NavFragment<RenderableNavDoc, SearchFragmentView> {

    protected static final String TAG = SearchNavFragment.class.getSimpleName();
    /**
     * The delay is 1000 ms, measured from the last keystroke.
     */
    protected static final long SEARCH_DELAY = TimeUnit.SECONDS.toMillis(1);



    /**
     * Each message uses what 0 and carries the query string as obj. The search runs only while the
     * fragment is active, and any exception from performSearch is caught inside handleMessage.
     */
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            String token = (String) msg.obj;

            try {
                if (isActive()) {
                    performSearch(token);
                }
            } catch (Exception e) { }
        }
    };

    /**
     * This holds the one search in flight; performSearch cancels it before starting another.
     */
    protected SearchExecutor mCurrentTask;
    protected SearchFragmentView mView;

    /**
     * These are the rows from the last finished search, reused by onCreateView.
     */
    private List<BaseRowInfo> baseRowInfos;

    private MenuItem searchItem;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setNavMenu() {
        // The listener is detached from any earlier menu's SearchView before a new menu is
        // inflated.
        clearQueryTextListener();

        Menu menu = inflateMenu(R.menu.list_nav_options);
        searchItem = menu.findItem(R.id.menu_search);
        searchItem.setTitle(getTrHelper().find("general.search"));
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setIconifiedByDefault(false);

        // Focus, input type and the delayed keyboard are applied only while the nav drawer is
        // closed.
        if (!getPrireRoActivity().isNavDrawerOpen()) {
            searchView.requestFocus();
            searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

            // show the keyboard after a short delay
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceHelper.showKeyboard(searchView.getContext(), searchView.findFocus());
                }
            }, 400);
        }

        // Configure the search info and add any event listeners
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (mView != null) {
                    if (newText != null && newText.length() > 0) {
                        // Removing the pending message before posting gives the debounce. For
                        // example, typing "a", "ab" and "abc" within a second searches only "abc",
                        // one second after the last change. Clearing the field neither schedules
                        // nor cancels a search.
                        mHandler.removeMessages(0);
                        Message msg = mHandler.obtainMessage(0, newText);
                        mHandler.sendMessageDelayed(msg, SEARCH_DELAY);
                    }
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (mView != null) {
                    if (query != null && query.length() > 0) {
                        // A submit replaces any pending debounced query and runs on the next pass
                        // of the handler.
                        mHandler.removeMessages(0);
                        Message msg = mHandler.obtainMessage(0, query);
                        mHandler.sendMessageDelayed(msg, 0);
                    }
                }

                return true;
            }
        });

        // The filter item may be missing from the menu and is hidden when present.
        MenuItem filterMenuItem = menu.findItem(R.id.menu_filtering_trigger);
        if (filterMenuItem != null) {
            filterMenuItem.setVisible(false);
        }
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflateFragmentView(inflater, container, R.layout.fragment_search_nav);
        mView = new SearchFragmentView(this, getNavDoc(), layout);
        mView.setAdapter(getNavDoc());
        mView.setupViews();


        // After view recreation, the rows from the previous search are shown again.
        if (baseRowInfos != null  && !baseRowInfos.isEmpty()) {
            mView.getAdapter().addAll(baseRowInfos);
            mView.getAdapter().notifyDataSetChanged();
        }
        return mView.getView();
    }

    @Override
    protected void onReloadTriggered() {
        // NO-OP
    }


    @Override
    public void onDestroyOptionsMenu() {
        clearQueryTextListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * This detaches the query listener from the menu's current action view and forgets the item,
     * so later calls do nothing until setNavMenu runs again.
     */
    private void clearQueryTextListener() {
        if (searchItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnQueryTextListener(null);
            searchItem = null;
        }
    }


    /**
     * Runs a search for the given query, cancelling any running one.
     *
     * @param query text to search
     */
    protected void performSearch(String query) {
        // The running task is cancelled before anything else, so even a null or empty query stops
        // a running search.
        if (mCurrentTask != null) {
            // Cancel any current task
            mCurrentTask.cancel(true);
            mCurrentTask = null;
        }
        // An empty query starts nothing and leaves the current list as it is.
        if (!Strings.isNullOrEmpty(query)) {
            if (mView.getViewHolder().getSpinner() != null) {
                mView.getViewHolder().getSpinner().setVisibility(View.VISIBLE);
            }
            // execute search
            mCurrentTask = new SearchExecutor(getNavDoc().getDataSource()) {
                @Override
                protected void onDone(List<Map<String, Object>> result) {
                    BaseRowsDataCalculator rowsDataCalculator = new BaseRowsDataCalculator(getNavDoc(), result);

                    // The row data is observed on the main thread because the subscriber changes
                    // the adapter and the views.
                    rowsDataCalculator.getRowInfos()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(baseRowInfos -> {
                                SearchNavFragment.this.baseRowInfos = baseRowInfos;
                                // The adapter is cleared first, so each result replaces the list
                                // instead of adding to it.
                                mView.getAdapter().clear();
                                mView.getAdapter().addAll(SearchNavFragment.this.baseRowInfos);
                                mView.getAdapter().notifyDataSetChanged();

                                if (mView.getViewHolder().getSpinner() != null) {
                                    mView.getViewHolder().getSpinner().setVisibility(View.GONE);
                                }
                                searchView.clearFocus();
                            });
                }

                @Override
                protected void onError(Throwable t) {
                    // On error the spinner is hidden and the previous rows stay in the list.
                    super.onError(t);
                    if (mView.getViewHolder().getSpinner() != null) {
                        mView.getViewHolder().getSpinner().setVisibility(View.GONE);
                    }
                }
            };

            mCurrentTask.execute(query);
        }
    }
}
