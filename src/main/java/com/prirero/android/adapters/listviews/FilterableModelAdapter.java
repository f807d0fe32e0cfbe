/*
 * Extends the row adapter with a filter that narrows its rows by selected filter choices and by a
 * search text. Callers obtain the single ModelFilter from getFilter, set selected filters, search
 * template and search text on it, then call filter. performFiltering starts from the adapter's
 * unfiltered originalValues and applies the filter choices, then the search; publishResults swaps
 * the shown rows and reports one FilterResult to the FilteringFinishedListener. A filtering pass
 * does not replace originalValues, so later passes and resets can widen the list again.
 */
package com.prirero.android.adapters.listviews;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Filter;

import com.google.common.base.Strings;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SearchableAndFilterableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FilterableModelAdapter<ND extends SearchableAndFilterableNavDoc> extends BaseModelAdapter<ND> {
    protected static final String TAG = FilterableModelAdapter.class.getSimpleName();

    /**
     * Created lazily by getFilter and then reused, so selected filters and search text set on it
     * persist between passes.
     */
    protected FilterableModelAdapter<ND>.ModelFilter modelFilter;
    /**
     * Mustache template rendered for each row during search; it is set through
     * ModelFilter.setSearchTemplate and read by performFiltering.
     */
    protected String searchTemplate;

    public FilterableModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, ND navDoc){
        super(filteringFinishedListener, context, navDoc);
    }

    public FilterableModelAdapter(Context context, ND navDoc) {
        super(context, navDoc);
    }

    public FilterableModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, ND navDoc, List<BaseRowInfo> baseRowInfos){
       super(filteringFinishedListener, context, navDoc, baseRowInfos);
    }

    public FilterableModelAdapter(Context context, ND navDoc, List<BaseRowInfo> baseRowInfos){
        super(context, navDoc, baseRowInfos);
    }

    @Override
    public FilterableModelAdapter<ND>.ModelFilter getFilter() {
        if (modelFilter == null) {
            modelFilter = new ModelFilter(this.filteringFinishedListener);
        }
        return modelFilter;
    }

    /**
     * Requires getFilter to have run first, since modelFilter is only created there. Only the
     * search text is cleared, so selected filters stay applied. The filter call runs
     * asynchronously, so this notifyDataSetChanged refreshes the current rows before the new
     * results are published.
     */
    public void resetSearch() {
		modelFilter.setSearchText(null);
		modelFilter.filter(null);
		notifyDataSetChanged();
    }

    public class ModelFilter extends Filter {

        protected FilteringFinishedListener filteringFinishedListener;

        protected FiltersDocument selectedFilters;
        protected String searchText;

        /**
         * Set by applyFilters when filtering leaves no rows, and read when reporting an empty
         * result to tell a filter miss from a search miss.
         */
        protected boolean nothingAfterFiltering;
        protected boolean nothingAfterSearch;

        public ModelFilter(FilteringFinishedListener filteringFinishedListener) {
            this.filteringFinishedListener = filteringFinishedListener;
        }

        public void setSelectedFilters(FiltersDocument selectedFilters) {
            this.selectedFilters = selectedFilters;
        }

        public void setSearchTemplate(String searchTemplate) {
            FilterableModelAdapter.this.searchTemplate = searchTemplate;
        }

        public void setSearchText(String text) {
            this.searchText = text;
        }

        /**
         * Notifies the view's containing controller of the type of filtering result
         *
         * @param numOfRowsAfterFiltering
         */
        protected void notifyOnFilteringFinishedListeners(int numOfRowsAfterFiltering) {
            if (filteringFinishedListener != null) {
                int numOfRowsBeforeFiltering = getOriginalValues().size();
                FilteringFinishedListener.FilterResult filteringResult;
                // Compares the kept rows with the unfiltered count. With 10 original rows, 10 kept
                // gives ALL_MATCH_FILTERS, 3 kept gives SOME_ROWS_MATCH, and 0 kept gives
                // NOTHING_MATCH_FILTERS if filtering emptied the list, else NOTHING_MATCH_SEARCH.
                // With no original rows, 0 kept reports ALL_MATCH_FILTERS.
                if (numOfRowsAfterFiltering == numOfRowsBeforeFiltering) {
                    filteringResult = FilteringFinishedListener.FilterResult.ALL_MATCH_FILTERS;
                } else if (numOfRowsAfterFiltering != 0) {
                    filteringResult = FilteringFinishedListener.FilterResult.SOME_ROWS_MATCH;
                } else {
                    if (nothingAfterFiltering) {
                        filteringResult = FilteringFinishedListener.FilterResult.NOTHING_MATCH_FILTERS;
                    } else {
                        filteringResult = FilteringFinishedListener.FilterResult.NOTHING_MATCH_SEARCH;
                    }
                }
                filteringFinishedListener.onFilteringFinished(filteringResult);

                // Both flags are cleared after reporting so the next pass starts from false;
                // without a listener this reset does not happen.
                nothingAfterFiltering = nothingAfterSearch = false; //reset to default value
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Each pass starts from the full unfiltered rows rather than the rows currently shown,
            // so loosening a filter brings rows back. The constraint argument is not read; only
            // the state set through the setters counts.
            List<BaseRowInfo> filtered = originalValues;

            // Filters run before the search. When the filters leave nothing, the report names the
            // filters even if a search text is also set.
            if (selectedFilters != null && selectedFilters.hashSelectedFilters()) {
                filtered = applyFilters(filtered, selectedFilters, navDocument.getFilterSettings());
            }
            if (!Strings.isNullOrEmpty(searchText)) {
                filtered = applySearch(filtered, searchText, searchTemplate);
            }
            results.values = filtered;

            return results;
		}

        public List<BaseRowInfo> applyFilters(List<BaseRowInfo> listRowsData, FiltersDocument selectedFiltersDoc, List<FilterSettings> filterSettings) {
            List<BaseRowInfo> rowsMatchingFilters = filterValues(listRowsData, selectedFiltersDoc, filterSettings);
            if (rowsMatchingFilters.isEmpty()) {
                nothingAfterFiltering = true;
            }

            return rowsMatchingFilters;
        }

        protected List<BaseRowInfo> applySearch(List<BaseRowInfo> listRowsData, String textToSearch, String template) {
            List<BaseRowInfo> rowsMatchingSearch = searchValues(listRowsData, textToSearch, template);
            if (rowsMatchingSearch.isEmpty()) {
                nothingAfterSearch = true;
            }

			return rowsMatchingSearch;
		}

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter does not notify on change, so clear and add only update the data, and
            // notifyDataSetChanged below refreshes the list once.
            clear();
            if (results.values != null) {
                List<BaseRowInfo> filteredValues = (List<BaseRowInfo>) results.values;
                // addAllToShow bypasses the overridden addAll, which would otherwise overwrite
                // originalValues with the filtered subset.
                addAllToShow(filteredValues);

                notifyOnFilteringFinishedListeners(filteredValues.size());
            }
            notifyDataSetChanged();
        }


        /**
         * Compare the constraint with the
         * text pulled from the rendered template
         *
         * @param item
         * @param constraint
         * @return
         */
        protected boolean match(RenderValues item, String constraint, String template) {

            // Check for a match
            String match = MustacheHelper.execute(template, item).toLowerCase();
            // TODO: the REPLACE below needs to be done on the server. specifically on the render pipeline to couch
            // of objects. There you have selector for matching search strings. Just run the replace on the.
            return match.contains(replaceSpecialCharacters(constraint));
        }

        private String replaceSpecialCharacters(String constraint){
            // Escapes each bare '&' so the constraint matches HTML-escaped rendered text. For
            // example, "a&b" becomes "a&amp;b", while "&amp;" is left as it is.
            return constraint.replaceAll("&(?!amp;)", "&amp;");
        }


        /**
         * A row value can hold several choices separated by '|', and the row matches if any one of
         * them is a selected choice name. For example, "red|blue" with selected ["blue"] matches,
         * while "green" does not.
         */
        protected boolean isInSelectedChoices(ArrayList<String> selectedChoices, String renderedRowValue) {
            //The renderedRowValue describes which choice the row describes.
            List<String> valuesToMatch;
            if (renderedRowValue.contains("|")) {
                String[] tokens = renderedRowValue.split("\\|");
                valuesToMatch = Arrays.asList(tokens);
            } else {
                valuesToMatch = Collections.singletonList(renderedRowValue);
            }

            boolean matched = false;
            for (String valueToMatchSelectedChoices : valuesToMatch) {
                if (selectedChoices.contains(valueToMatchSelectedChoices)) {
                    matched = true;
                    break;
                }
            }
            return matched;
        }



        /**
         * Returns a list with values that match <code>textToSearch</code>
         *
         * @param listRowsData Objects list to be filtered
         * @param textToSearch Text to search for
         * @param template Text rendering template
         * @return The objects that match the search criteria
         */
        protected List<BaseRowInfo> searchValues(List<BaseRowInfo> listRowsData, String textToSearch, String template) {
            final List<BaseRowInfo> filtered = new ArrayList<>();

            // Only the search text is lowercased here; match lowercases the rendered row, so
            // matching ignores case on both sides.
            String s = textToSearch.toLowerCase();
            for (int position = 0; position < listRowsData.size(); position++) {
                final BaseRowInfo item = listRowsData.get(position);
                if (match(item.rawData, s, template)) {
                    filtered.add(item);
                }
            }

            return filtered;
        }

        /**
         *
         * @param listRowsData
         * @param selectedFiltersDoc doc with list of available filters and selected choices sparsely populated
         * @return
         */
        protected List<BaseRowInfo> filterValues(List<BaseRowInfo> listRowsData, FiltersDocument selectedFiltersDoc, List<FilterSettings> filterSettings) {
            List<BaseRowInfo> filteredRowsData;
            ArrayList<com.prirero.android.models.Filter> availableFilters = selectedFiltersDoc.getAvailableFilters();
            ArrayMap<Integer, HashSet<Integer>> selectedFilters = selectedFiltersDoc.getSelectedFilterChoices();
            // Unless available filters, selected choices and filter settings are all non-empty,
            // the input list is returned unchanged.
            if (availableFilters != null && !availableFilters.isEmpty() && selectedFilters != null && !selectedFilters.isEmpty() && filterSettings != null && !filterSettings.isEmpty()) {
                // A copy is pruned so that removing rows leaves the caller's list, such as
                // originalValues, intact.
                filteredRowsData = new ArrayList<>(listRowsData);

                // Filters combine with AND, and choices within one filter with OR. With filter 0
                // choices {1,2} and filter 1 choice {0}, a row survives only if it has choice 1 or
                // 2 of filter 0 and also choice 0 of filter 1.
                for (Integer filterNumber : selectedFilters.keySet()) {
                    HashSet<Integer> selectedChoicesNumbers = selectedFilters.get(filterNumber);
                    if (!selectedChoicesNumbers.isEmpty()) {
                        // The filter number indexes both availableFilters and filterSettings, and
                        // each choice number indexes that filter's choice names, so these lists
                        // must stay aligned.
                        com.prirero.android.models.Filter filter = availableFilters.get(filterNumber);
                        ArrayList<String> availableChoicesName = filter.getChoicesName();
                        ArrayList<String> selectedChoices = new ArrayList<>(selectedChoicesNumbers.size());
                        for (Integer choiceNumber : selectedChoicesNumbers) {
                            selectedChoices.add(availableChoicesName.get(choiceNumber));
                        }
                        FilterSettings correspondentFilterSettings = filterSettings.get(filterNumber);

                        Iterator<BaseRowInfo> iterator = filteredRowsData.iterator();
                        while (iterator.hasNext()) {
                            BaseRowInfo listRowItemData = iterator.next();
                            ArrayList<String> rowChoiceValues = correspondentFilterSettings.getRenderedFilterChoiceValuesForRow(listRowItemData.rawData);
                            // After retainAll the row's list holds only values that are selected
                            // choices. An empty list means the row shares none, and it is removed.
                            rowChoiceValues.retainAll(selectedChoices);
                            if (rowChoiceValues.isEmpty()) {
                                iterator.remove();
                            }
                        }
                    }
                }
            } else {
                filteredRowsData = listRowsData;
            }

            return filteredRowsData;
        }
    }


}
