/*
 * Adds list filtering to a nav fragment. In the background, a filters document is read from the
 * active event's settings store, or created there if absent. It is compared against filter choices
 * rebuilt from the current rows and then applied to the view. The filter menu icon shows whether
 * any filters are selected, and a tap waits in the background until the document exists, then
 * opens a filter fragment on top. The filtersDocument field is shared by the menu tap, the loader
 * callbacks and subclasses. Subclasses call addFiltersMenu after inflating their menu, and
 * loadAndBuildFiltersChoices once rows are available.
 */
package com.prirero.android.fragments;

import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.Filter;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SearchableAndFilterableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.FilterableFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles the logic of filtering a list or categories
 */
public abstract class FilterableNavFragment<ND extends SearchableAndFilterableNavDoc, V extends FilterableFragmentView>
        extends NavFragment<ND, V> {

    /**
     * Stays null until the background load finishes; both its success and error paths assign a
     * non-null document, which the menu tap waits for.
     */
    protected FiltersDocument filtersDocument;
    protected MenuItem filtersMenuItem;
    /**
     * Set when the filter menu item is tapped so subclasses can tell the filter screen was opened
     * from here.
     */
    protected boolean filterMenuClicked;
    /**
     * Holds the task started by the most recent tap; success and error both set it back to null.
     */
    protected SimpleTask checkFiltersDocTask;

    @Override
    public void onStop() {
        // A tap may still be polling for the filters document, so it is cancelled here rather than
        // left to open the filter screen after the fragment has stopped.
        if (checkFiltersDocTask != null)
            checkFiltersDocTask.cancel(true);

        super.onStop();
    }

    /**
     * Subclasses inflate their menu then call this method
     * to inject filtering menu item and keep reference to the filtersMenuItem
     *
     * @param filterItem filter menu item to keep reference
     */
    protected final void addFiltersMenu(MenuItem filterItem) {
        // Subclass menus without a filter item pass null, and nothing is wired then.
        if (filterItem == null) return;

        filtersMenuItem = filterItem;

        //Filters shown only if contains something
        boolean filterMenuItemRequired = getNavDoc() != null &&
                getNavDoc().getFilterSettings() != null
                && getNavDoc().getFilterSettings().size() > 0
                && getNavDoc().getId() != null;

        // The item appears only when the nav doc has an id, to build the filter key and fragment
        // tag, and at least one filter setting.
        if (!filterMenuItemRequired) {
            filterItem.setVisible(false);
        } else {

            // If the document has not loaded yet, the icon stays as inflated and the loader's
            // onSuccess updates it later.
            if (filtersDocument != null) {
                filterItem.setIcon(filtersDocument.hashSelectedFilters() ?
                        R.drawable.ic_filter_selected :
                        R.drawable.ic_filter_unselected);
                Themer.themeMenuItemIcon(filterItem);
            }

            filterItem.setOnMenuItemClickListener(item -> {
                filterMenuClicked = true;

                // Each tap builds a new task and overwrites the reference to any earlier one.
                checkFiltersDocTask = new SimpleTask() {
                    @Override protected void doInBackground() throws Exception {
                        // Polls once per second because the document is assigned asynchronously by
                        // loadAndBuildFiltersChoices; the loop ends as soon as either loader
                        // callback has run.
                        while (filtersDocument == null) {
                            Thread.sleep(TimeUnit.SECONDS.toMillis(1), 0); // Gets loaded asynchronously.
                        }
                    }

                    @Override protected void onSuccess() {
                        checkFiltersDocTask = null;

                        String navDocId = getNavDoc().getId();
                        FilterFragment filterFragment = FilterFragment.newInstance(navDocId, filtersDocument);
                        // The back-stack tag is the nav doc id plus "-filter", e.g. id "speakers"
                        // gives "speakers-filter".
                        FragmentHelper.addTopFragment(filterFragment, navDocId + "-filter", false);
                    }

                    @Override protected void onError(Throwable throwable) {
                        Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(),
                                "Unable to display filter try again or contact PrireRo",
                                Toast.LENGTH_SHORT).show();
                        checkFiltersDocTask = null;
                    }
                };
                checkFiltersDocTask.execute();

                return true;
            });
        }
    }

    /**
     * Load from the DB, filterDocument, if found set it and apply existing saved selected values
     * If not create one set it, and call the filter callback.
     *
     * @param firstLoading flag indicating whether this is first time loading or not.
     * @param allItems     collection of all rows
     */
    protected void loadAndBuildFiltersChoices(final boolean firstLoading, final List<? extends BaseRowInfo> allItems) {
        // Without an id there is no key to store the document under, and without settings there is
        // nothing to build, so filtersDocument stays null.
        if (getNavDoc().getId() == null ||
                getNavDoc().getFilterSettings() == null) {
            return;
        }

        new AsyncTask<Void, Void, FiltersDocument>() {
            @Override
            protected FiltersDocument doInBackground(Void... params) throws IOException {
                // Runs off the main thread, so store reads and writes happen here while the view
                // is touched only in the callbacks below.
                KeyValueDb eventSettingsDb = CoreFragment.mApp.getActiveEvent().getEventSettingsDb();
                String filterDocId = FiltersDocument.generateFilterId(FilterableNavFragment.this.getNavDoc());

                ArrayList<Filter> currentRenderedFilters = renderedFilters(
                        FilterableNavFragment.this.getNavDoc().getFilterSettings(), allItems);

                FiltersDocument loadedFiltersDocument;

                try {
                    // A document that is not stored yet surfaces as KeyValueDbException and is
                    // created in the catch block.
                    loadedFiltersDocument = eventSettingsDb.get(filterDocId, FiltersDocument.class);

                    //check that the available filters, are the filters previously built
                    if (!currentRenderedFilters.equals(loadedFiltersDocument.getAvailableFilters())) {
                        // When the choices rebuilt from the rows differ from the stored ones, e.g.
                        // a new category appeared, the stored selections no longer match and are
                        // dropped.
                        loadedFiltersDocument.setAvailableFilters(currentRenderedFilters);

                        //clear the selected choices because the filters changed and they wont match
                        loadedFiltersDocument.setSelectedFilterChoices(null);
                    }

                } catch (KeyValueDb.KeyValueDbException exception) {
                    PrireRoLog.i(TAG, "Filter doc doesn't exist yet, create a new one for " +
                            getNavDoc().getId(), exception);

                    loadedFiltersDocument = new FiltersDocument();
                    loadedFiltersDocument.setId(FiltersDocument.generateFilterId(getNavDoc()));
                    loadedFiltersDocument.setAvailableFilters(currentRenderedFilters);

                    // The new document is stored at once so the next load finds it; an IOException
                    // here goes to onError.
                    eventSettingsDb.put(filterDocId, loadedFiltersDocument);
                }
                return loadedFiltersDocument;
            }

            @Override
            protected void onError(Throwable e) {
                PrireRoLog.e(TAG, "Error at loading filter for doc: " + getNavDoc().getId(), e);
                // Falls back to an empty document with the same id so a waiting menu tap still
                // finishes and opens the filter screen.
                filtersDocument = new FiltersDocument();
                filtersDocument.setId(FiltersDocument.generateFilterId(getNavDoc()));
            }

            @Override
            protected void onSuccess(FiltersDocument loadedFiltersDocument) {
                filtersDocument = loadedFiltersDocument;

                if (filtersMenuItem != null) {
                    filtersMenuItem.setIcon(filtersDocument.hashSelectedFilters() ?
                            R.drawable.ic_filter_selected :
                            R.drawable.ic_filter_unselected);
                    Themer.themeMenuItemIcon(filtersMenuItem);
                }

                //By default the first time loading, should display nothing the result list,
                //since there isn't any previous filters selected
                if (!firstLoading || filtersDocument.hashSelectedFilters()) {
                    if (view != null) {
                        if (filtersDocument.hashSelectedFilters()) {
                            view.displaySnackbar(getTrHelper().find("filters.applying_filters"), Snackbar.LENGTH_LONG);
                        }
                        view.filter(filtersDocument);
                    }
                }
            }
        }.execute();
    }

    /**
     * From the document settings and the baseRowInfos, it generates the actual fixed filter
     * choices names
     *
     * @return a list of valid filters
     */
    protected ArrayList<Filter> renderedFilters(List<FilterSettings> filtersSettings,
                                                List<? extends BaseRowInfo> allItems) {
        // Sized for every setting, but reset settings are skipped below, so the result may be
        // shorter.
        ArrayList<Filter> renderedFilters = new ArrayList<>(filtersSettings.size());

        for (FilterSettings filter : filtersSettings) {
            // Reset settings yield no filter of their own.
            if (filter.isReset()) continue;

            Filter renderedFilter = new Filter();
            // The title template is rendered with empty render values, so it cannot depend on row
            // data.
            renderedFilter.setTitle(MustacheHelper.execute(filter.getTitleTemplate(),
                    new RenderValues()));
            renderedFilter.setCollapsed(filter.isCollapsed());

            // The choices are sorted case-insensitively before being stored, e.g. ["b", "A", "C"]
            // becomes ["A", "b", "C"].
            ArrayList<String> uniqueChoiceNames = new ArrayList<>();

            // Predefined values take precedence; row-derived choices are used only when none are
            // defined.
            if (filter.getPredefinedValues().isEmpty()) {
                // Collect the choices rendered for every row
                if (allItems != null) {
                    for (BaseRowInfo baseRowInfo : allItems) {
                        // Choices a row yields that are already collected are removed, so each
                        // name is added once across rows, e.g. rows giving ["A","B"] then
                        // ["B","C"] collect ["A","B","C"].
                        List<String> renderedFilterChoices = filter.getRenderedFilterChoiceValuesForRow(baseRowInfo.rawData);
                        // Skip choices that were already added
                        renderedFilterChoices.removeAll(uniqueChoiceNames);
                        uniqueChoiceNames.addAll(renderedFilterChoices);
                    }
                }
            } else {
                uniqueChoiceNames.addAll(filter.getPredefinedValues());
            }

            //Order case insensitive
            Collections.sort(uniqueChoiceNames, String.CASE_INSENSITIVE_ORDER);

            renderedFilter.setChoicesName(uniqueChoiceNames);
            renderedFilters.add(renderedFilter);
        }

        return renderedFilters;
    }
}
