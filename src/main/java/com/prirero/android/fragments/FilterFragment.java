/*
 * Lets the user edit the filter choices for the nav fragment whose id is passed in the arguments.
 * On the first view build the filters document comes from the arguments. Because the instance is
 * retained, a rebuilt view keeps the held document and first copies the current adapter checks
 * back into it. Done, back and clear-all all end in saveFiltersAndPopBack, which writes the
 * choices to the event settings store on a background task. The back stack is popped only after
 * that save succeeds; on failure the spinner is hidden and an error dialog is shown.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.ui.elements.FilterExpandableAdapter;
import com.prirero.android.ui.views.FilterFragmentView;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.FilterEvent;

import java.io.IOException;
import java.util.Arrays;

public class FilterFragment extends CoreFragment {
    private static final String TAG = FilterFragment.class.getSimpleName();
    /**
     * Prefix for the open and close breadcrumbs, joined with the id of the fragment under
     * filtering.
     */
    private static final String BREAD_CRUMB_NAME = "filtering of ";
    private static final String ARGUMENT_DOC_OF_FILTERS_WITH_CHOICES = "doc_of_filters_with_choices";
    private static final String ARGUMENT_NAV_FRAGMENT_UNDER_FILTERING_ID = "nav_fragment_under_filtering_id";

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    FilterFragmentView view;
    private FiltersDocument filtersDoc;
    private FilterExpandableAdapter filtersAdapter;
    /**
     * Set by any child click and reported in the analytics filter event.
     */
    private boolean isAFilterModified;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance keeps filtersDoc and filtersAdapter across configuration changes,
        // which onCreateView depends on.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // The open breadcrumb is left before super.onStart, and the back-pressed listener is
        // registered after it.
        ReportingUtils.leaveOpenScreenBreadcrumb(FilterFragment.BREAD_CRUMB_NAME + getFilteringFragmentId());
        super.onStart();
        registerBackPressedListener();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first makes the filter menu replace whatever items were already shown.
        clearMenu();
        super.onCreateOptionsMenu(menu, inflater);
        inflateActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup filtersListContainer = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_filter);

        view = new FilterFragmentView(filtersListContainer);
        if (filtersDoc == null) {
            filtersDoc = getFiltersDoc();
        } else if (filtersAdapter != null) {
            // Keeps the current choices when the view is rebuilt after a configuration change.
            filtersDoc.setSelectedFilterChoices(filtersAdapter.getCheckedPositions());
        }
        // A new adapter is built on every view creation from the available filters and the
        // selected choices.
        filtersAdapter = new FilterExpandableAdapter(getActivity(), filtersDoc.getAvailableFilters(), filtersDoc.getSelectedFilterChoices());
        view.setAdapter(filtersAdapter);
        // Returning false lets the list run its default click handling after the choice is
        // recorded.
        view.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            filtersAdapter.setClicked(groupPosition, childPosition);
            isAFilterModified = true;
            return false;
        });
        view.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            PrireRoLog.v(TAG, groupPosition + " : " + groupPosition + " ids: "+ Arrays.toString(view.getCheckedItemIds()) + "\n id: "+id );
            return false;
        });
        // Expand every group that is not marked as collapsed
        for (int i=0; i<filtersAdapter.getGroupCount(); i++){
            final boolean collapsed = filtersDoc.getAvailableFilters().get(i).isCollapsed();
            if(!collapsed){
                view.getExpandableListView().expandGroup(i);
            }
        }
        return filtersListContainer;
    }

    @Override
    public void onStop() {
        ReportingUtils.leaveCloseScreenBreadcrumb(BREAD_CRUMB_NAME + getFilteringFragmentId());
        super.onStop();
    }

    private void inflateActionBar(){
        Menu menu = inflateMenu(R.menu.filters_menu);
        MenuItem doneMenuItem = menu.findItem(R.id.menu_done);
        doneMenuItem.setTitle(TrHelper.getInstance().find("general.done"));
        doneMenuItem.setOnMenuItemClickListener(item -> {
            saveFiltersAndPopBack();
            return true;
        });
        MenuItem selectAllMenuItem = menu.findItem(R.id.menu_clear_all);
        selectAllMenuItem.setTitle(TrHelper.getInstance().find("filters.clear_all"));
        selectAllMenuItem.setOnMenuItemClickListener(item -> {
            // Clear all goes through onBackPressed, so the emptied selection is saved before the
            // screen closes.
            filtersAdapter.clear();
            onBackPressed();
            return true;
        });
        Themer.themeMenuIcons(menu);
    }

    /**
     * Save filters before popping back
     */
    @Override
    public boolean onBackPressed() {
        // The screen does not pop here; the pop happens only after the save task succeeds.
        saveFiltersAndPopBack();
        return true; // back press is handled here
    }

    private void saveFiltersAndPopBack() {
        // The spinner is hidden only on error, because on success the screen is popped.
        view.showSpinner();
        trackFilterEvent();
        new SimpleTask() {
            @Override
            protected void doInBackground() throws IOException, KeyValueDb.KeyValueDbException {
                //save filter changes back to DB
                KeyValueDb eventSettingsDb = mApp.getActiveEvent().getEventSettingsDb();
                // The choices are read from the adapter at save time and stored under the
                // document's id.
                filtersDoc.setSelectedFilterChoices(filtersAdapter.getCheckedPositions());
                eventSettingsDb.put(filtersDoc.getId(), filtersDoc);
            }

            @Override
            protected void onError(Throwable t) {
                view.hideSpinner();
                super.onError(t);
                // The base error handling runs first, then the failure dialog is shown.
                ErrorUiNotifier.showDialog(1600, "general.operation_failed");
            }

            @Override
            protected void onSuccess() {
                // The pop waits until an activity is visible and then runs on the fragment manager
                // passed to the callback.
                AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                    @Override
                    public void onAppVisible(FragmentManager currentFragmentManager) {
                        currentFragmentManager.popBackStack();
                    }
                });
            }
        }.execute();
    }

    private void trackFilterEvent() {
        AnalyticManager.getInstance().add(new FilterEvent(true, isAFilterModified));
    }

    /**
     * When filtersDoc is null the argument is left out, and getFiltersDoc later returns null.
     */
    public static FilterFragment newInstance(String navFragmentUnderFilteringId, FiltersDocument filtersDoc) {
        FilterFragment filterFragment = new FilterFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_NAV_FRAGMENT_UNDER_FILTERING_ID, navFragmentUnderFilteringId);
        if (filtersDoc != null) {
            arguments.putSerializable(ARGUMENT_DOC_OF_FILTERS_WITH_CHOICES, filtersDoc);
        }
        filterFragment.setArguments(arguments);
        return filterFragment;
    }

    protected FiltersDocument getFiltersDoc() {
        return (FiltersDocument) getArguments().getSerializable(ARGUMENT_DOC_OF_FILTERS_WITH_CHOICES);
    }

    protected String getFilteringFragmentId() {
        return getArguments().getString(ARGUMENT_NAV_FRAGMENT_UNDER_FILTERING_ID);
    }
}
