/*
 * Shows one day's session rows in an expandable list and narrows them by search text and filter
 * selections, showing a placeholder when nothing matches. newInstance stores the rows, search text
 * and filters on fields. onCreate registers local broadcast receivers for search and filter
 * requests. onCreateView builds the view holder and adapter, then applies the stored values.
 * search and filter store their input on the adapter's filter and post a message to SearchHandler,
 * which starts the filtering. onFilteringFinished, from the listener interface this fragment
 * passes to the adapter, hides the progress bar and shows or hides the placeholder. Calls made
 * before onCreateView creates the adapter are ignored.
 */
package com.prirero.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.listviews.FilteringFinishedListener;
import com.prirero.android.adapters.listviews.SessionsModelAdapter;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NoDataPlaceholder;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.inflaters.rowinfo.BaseSessionRowInfo;
import com.prirero.android.ui.views.CoreFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

public class SessionsListFragment extends CoreFragment implements FilteringFinishedListener {

    /**
     * Action strings for local broadcasts; onCreate registers a receiver under each one.
     */
    public static String SEARCH_RECEIVER = "search-receiver";
    public static String FILTER_RECEIVER = "filter-receiver";

    /**
     * Reads the "search" string extra and runs it through search, which does nothing until
     * onCreateView has created the adapter.
     */
    private BroadcastReceiver mSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String search = intent.getStringExtra("search");
            SessionsListFragment.this.search(search);
        }
    };

    /**
     * Reads a FiltersDocument from the "filter" extra and applies it through filter.
     */
    private BroadcastReceiver mFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FiltersDocument doc = (FiltersDocument) intent.getSerializableExtra("filter");
            SessionsListFragment.this.filter(doc);
        }
    };

    /**
     * Only newInstance sets this. While it is null, onCreateView returns no view.
     */
    protected List<BaseRowInfo> sessionsData;

    public List<BaseRowInfo> getSessionsData() {
        return sessionsData;
    }

    /**
     * The nav doc lives in the arguments bundle under "nav_doc". getArguments is only set by
     * newInstance.
     */
    public SessionsNavDoc getNavDoc() {
        return (SessionsNavDoc) getArguments().getSerializable("nav_doc");
    }

    protected SessionsModelAdapter sessionsModelAdapter;
    protected String searchTemplate;
    protected FiltersDocument filtersDocument;
    protected String searchText;
    private SessionsListViewHolder sessionsListViewHolder;
    protected SearchHandler searchHandler;

    /**
     * Only the nav doc goes into the arguments bundle. The search template, search text, filters
     * and rows are kept on fields and applied once onCreateView has built the adapter.
     */
    public static SessionsListFragment newInstance(
            SessionsNavDoc navDoc,
            List<BaseRowInfo> singleDaySessionData,
            String searchText,
            FiltersDocument filters) {

        SessionsListFragment fragment = new SessionsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("nav_doc", navDoc);
        fragment.setArguments(args);

        fragment.searchTemplate = navDoc.getSearchTemplate();
        fragment.searchText = searchText;
        fragment.filtersDocument = filters;
        fragment.sessionsData = singleDaySessionData;
        fragment.setOwnToolbar(false);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, false);
        // These registrations are paired with the unregister calls in onDestroy.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(mSearchReceiver, new IntentFilter(SEARCH_RECEIVER));
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(mFilterReceiver, new IntentFilter(FILTER_RECEIVER));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops search and filter broadcasts from reaching a destroyed
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSearchReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFilterReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Reusing the existing holder keeps the adapter, its filter state and the expanded groups
        // when the view is requested again.
        if (sessionsListViewHolder != null) {
            return sessionsListViewHolder.getView();
        } else if (getSessionsData() == null) {
            return null;
        } else {

            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.fragment_sessions_list, container, false);

            sessionsListViewHolder = new SessionsListViewHolder(layout);

            searchHandler = new SearchHandler();

            // The adapter gets this fragment as its FilteringFinishedListener, so filter outcomes
            // come back through onFilteringFinished.
            sessionsModelAdapter = new SessionsModelAdapter(SessionsListFragment.this, getActivity(), getNavDoc(), getSessionsData());
            sessionsListViewHolder.listView.setAdapter((android.widget.ExpandableListAdapter) sessionsModelAdapter);

            // These three steps must follow adapter creation, because setSearchTemplate, search
            // and filter all ignore calls while the adapter is null.
            if(searchTemplate != null){
                setSearchTemplate(searchTemplate);
            }

            if(searchText != null) {
                search(searchText);
            }

            // When both search text and filters are stored, filter removes the pending 500 ms
            // search message and posts one with no delay and a null constraint. Filtering then
            // runs once, and the search text reaches the filter only through the earlier
            // setSearchText call.
            if(filtersDocument != null) {
                filter(filtersDocument);
            }

            final Context context = sessionsListViewHolder.listView.getContext();
            // A false result lets the list do its default expand or collapse on the group.
            // runClickEvents returns false for Master sessions or when events fail.
            sessionsListViewHolder.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return runClickEvents(sessionsModelAdapter.getGroup(groupPosition).rawData, context);
                }
            });
            sessionsListViewHolder.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    return runClickEvents(sessionsModelAdapter.getChild(groupPosition, childPosition).rawData, context);
                }
            });

            int grpCount = sessionsModelAdapter.getGroupCount();
            RenderValues mainRV = new RenderValues();

            // Each group's expand flag sets its initial state, so groups start expanded or
            // collapsed as the row data says.
            for (int i = 0; i < grpCount; i++) {
                BaseSessionRowInfo group = sessionsModelAdapter.getGroup(i);
                if (group.expand) {
                    sessionsListViewHolder.listView.expandGroup(i);
                } else {
                    sessionsListViewHolder.listView.collapseGroup(i);
                }
            }

            sessionsModelAdapter.notifyDataSetChanged();

            themeViews();

            // show UI
            return sessionsListViewHolder.getView();
        }
    }

    /**
     * Styles the list and the progress wheel from the nav theme directives.
     */
    protected void themeViews() {
        JsonNode directives = getNavThemeDirectives();
        Themer.themeList("list", sessionsListViewHolder.listView, directives, true);
        Themer.themeEndlessProgressWheel("navigation_bar", sessionsListViewHolder.progressBar, directives);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when the nav doc's event specs ran without throwing. A Master session
     * returns false before any event runs. Any exception is logged, and the method returns false.
     */
    protected boolean runClickEvents(RenderValues itemRenderValues, Context context) {
        boolean handledEvents = false;
        try {
            SessionsNavFragment.SessionType sessionType = SessionsNavFragment.SessionType.fromSingleSessionData(itemRenderValues);
            if (sessionType == SessionsNavFragment.SessionType.Master) {
                return false;
            }

            NavEventsUtils.runEvents(getNavDoc().getNavEventSpecs(), itemRenderValues, context);
            handledEvents = true;
        } catch (Exception e) {
            PrireRoLog.e(this.TAG, "Unable to process event specs", e);
        }

        return handledEvents;
    }

    @Override
    public void onFilteringFinished(FilterResult filterResult) {
        hideProgressBar();
        switch (filterResult) {
            case NOTHING_MATCH_FILTERS:
                showNothingMatchPlaceholder(FilterResult.NOTHING_MATCH_FILTERS);
                break;
            case NOTHING_MATCH_SEARCH:
                showNothingMatchPlaceholder(FilterResult.NOTHING_MATCH_SEARCH);
                break;
            default:
                hideNothingMatchPlaceholder();
                break;
        }
    }

    /**
     * Fills the texts first, then makes the title, description and button visible inside the
     * placeholder layout.
     */
    public void showNothingMatchPlaceholder(FilterResult filterResult) {
        setNothingMatchData(filterResult);
        sessionsListViewHolder.noDataTitle.setVisibility(View.VISIBLE);
        sessionsListViewHolder.noDataDescription.setVisibility(View.VISIBLE);
        sessionsListViewHolder.noDataButton.setVisibility(View.VISIBLE);
    }

    public void hideNothingMatchPlaceholder() {
        sessionsListViewHolder.noDataTitle.setVisibility(View.GONE);
        sessionsListViewHolder.noDataDescription.setVisibility(View.GONE);
        sessionsListViewHolder.noDataButton.setVisibility(View.GONE);
    }

    /**
     * Each text starts from the translation for the result kind. Any non-null field of the nav
     * doc's placeholder overrides it. Example: a placeholder with only a title gives its own title
     * with the translated subtitle and button. Other result kinds keep empty strings.
     */
    protected void setNothingMatchData(final FilterResult filterResult) {
        String title = "";
        String description = "";
        String button = "";
        switch (filterResult){
            case NOTHING_MATCH_FILTERS:
                title = getTrHelper().find("list_nav.noresults.title");
                description = getTrHelper().find("list_nav.noresults.subtitle");
                button = getTrHelper().find("list_nav.noresults.button");
                break;
            case NOTHING_MATCH_SEARCH:
                title = getTrHelper().find("list_nav.nosearchresults.title");
                description = getTrHelper().find("list_nav.nosearchresults.subtitle");
                button = getTrHelper().find("list_nav.nosearchresults.button");
                break;
            default: break;
        }

        NoDataPlaceholder noDataPlaceholder = getNavDoc().getNothingMatchPlaceholder();
        title = noDataPlaceholder != null && noDataPlaceholder.getTitle() != null ?
                noDataPlaceholder.getTitle() :
                title;
        sessionsListViewHolder.noDataTitle.setText(title);
        description = noDataPlaceholder != null && noDataPlaceholder.getDescription() != null ?
                noDataPlaceholder.getDescription() :
                description;
        sessionsListViewHolder.noDataDescription.setText(description);
        button = noDataPlaceholder != null && noDataPlaceholder.getButtonCaption() != null ?
                noDataPlaceholder.getButtonCaption() :
                button;
        sessionsListViewHolder.noDataButton.setText(button);

        // The listener captures this call's filterResult, so a later placeholder of the other kind
        // installs a new listener that sends the matching clear broadcast.
        sessionsListViewHolder.noDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNothingMatchPlaceholder();
                if (filterResult == FilterResult.NOTHING_MATCH_FILTERS) {
                    //clear any existing filter corresponding to this nav doc
                    Intent intent = new Intent(getNavDoc().getId() + "doc_of_filters_with_choices");
                    LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
                }
                if (filterResult == FilterResult.NOTHING_MATCH_SEARCH) {
                    //clear the search corresponding to this nav doc
                    Intent intent = new Intent(getNavDoc().getId() + "clear_search_broadcast");
                    LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Ignored while the adapter is null. onCreateView applies the stored template once the adapter
     * exists.
     */
    public void setSearchTemplate(String searchTemplate) {
        if (sessionsModelAdapter != null) {
            sessionsModelAdapter.getFilter().setSearchTemplate(searchTemplate);
        }
    }

    /**
     * Debounces typing. Each call shows the progress bar, stores the text on the filter and
     * replaces any pending message 0 with one delayed 500 ms. Three calls 200 ms apart run
     * filtering once, 500 ms after the last.
     */
    public void search(String searchText) {
        if (sessionsModelAdapter != null) {
            this.searchText = searchText;
            showProgressBar();
            sessionsModelAdapter.getFilter().setSearchText(searchText);
            searchHandler.removeMessages(0);
            searchHandler.sendMessageDelayed(searchHandler.obtainMessage(0, searchText), 500);

        }
    }

    /**
     * Filters apply at once. Removing message 0 also cancels a pending debounced search, and the
     * null constraint is what SearchHandler passes on.
     */
    public void filter(FiltersDocument filters) {
        if (sessionsModelAdapter != null) {
            this.filtersDocument = filters;
            sessionsModelAdapter.getFilter().setSelectedFilters(filters);
            searchHandler.removeMessages(0);
            searchHandler.sendMessageDelayed(searchHandler.obtainMessage(0, null), 0);
        }
    }

    /**
     * Looks up the list, placeholder and progress views from the inflated fragment_sessions_list
     * layout.
     */
    public static class SessionsListViewHolder extends CoreFragmentView.FragmentViewHolder {
        protected final ExpandableListView listView;
        private final TextView noDataTitle;
        private final TextView noDataDescription;
        private final Button noDataButton;
        private final LinearLayout noDataPlaceHolderLayout;
        private final ProgressBar progressBar;

        public SessionsListViewHolder(View view) {
            super(view);
            this.listView = view.findViewById(R.id.list);
            //no data placeholder views
            this.noDataTitle = view.findViewById(R.id.no_data_title);
            this.noDataDescription = view.findViewById(R.id.no_data_description);
            this.noDataButton = view.findViewById(R.id.no_data_button);
            this.noDataPlaceHolderLayout = view.findViewById(R.id.no_data_placeholder_layout);

            progressBar = view.findViewById(R.id.loading_progressBar);
        }
    }

    /**
     * Created in onCreateView, so it is bound to that thread's Looper. Message 0 carries the
     * search text, or null when posted by filter.
     */
    class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The adapter check guards a message that is handled when no adapter exists.
            if (sessionsModelAdapter != null) {
                sessionsModelAdapter.getFilter().filter((CharSequence) msg.obj);
            }
        }
    }

    /**
     * Acts only while the bar is GONE, so repeated searches while filtering don't reset it. The
     * list and placeholder layout are hidden until filtering finishes.
     */
    private void showProgressBar() {
        if (sessionsListViewHolder.progressBar != null && sessionsListViewHolder.progressBar.getVisibility() == View.GONE) {
            sessionsListViewHolder.listView.setVisibility(View.GONE);
            sessionsListViewHolder.noDataPlaceHolderLayout.setVisibility(View.GONE);
            sessionsListViewHolder.progressBar.setIndeterminate(true);
            sessionsListViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showProgressBar. The placeholder layout is made visible as a container, while the
     * visibility of its title, description and button is set separately by show and
     * hideNothingMatchPlaceholder.
     */
    private void hideProgressBar() {
        if (sessionsListViewHolder.progressBar != null && sessionsListViewHolder.progressBar.getVisibility() == View.VISIBLE) {
            sessionsListViewHolder.progressBar.setIndeterminate(false);
            sessionsListViewHolder.progressBar.setVisibility(View.GONE);
            sessionsListViewHolder.listView.setVisibility(View.VISIBLE);
            sessionsListViewHolder.noDataPlaceHolderLayout.setVisibility(View.VISIBLE);
        }
    }

}
