/*
 * Keeps a visible row list beside the master list of the base adapter and rebuilds it from the
 * master list in two steps: the stored filter choices first, then an optional text search over the
 * rows that pass them. filter and search both rebuild through refreshList and then report that all
 * data changed. The row count and each bind read the visible list through getVisibleList, and
 * addAll and clear keep both lists in step.
 */
package com.prirero.android.adapters.recyclerviews;

import android.support.v4.util.ArrayMap;

import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.Filter;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SearchableAndFilterableNavDoc;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FilterableListRecyclerAdapter<ND extends SearchableAndFilterableNavDoc> extends ListRecyclerAdapter<ND,
        BaseRowInflater.BaseRowViewHolder, BaseRowInfo> {

    /**
     * Null until filter is first called; while null, search runs over the whole master list.
     */
    private FiltersDocument currentFilters;
    protected List<BaseRowInfo> filteredList = new ArrayList<>();

    public FilterableListRecyclerAdapter(ND navDoc) {
        super(navDoc);
    }

    @Override
    public List<BaseRowInfo> getVisibleList() {
        return filteredList;
    }

    /**
     * Filters run before the text, so a search only narrows the filtered rows, and empty text
     * shows every row that passes them. A null text throws here.
     */
    public void search(String text) {
        List<BaseRowInfo> filteredList = getFilteredList();

        if (text.isEmpty()) {
            refreshList(filteredList);
        } else {
            List<BaseRowInfo> collection = searchValues(filteredList, text.toLowerCase(), navDoc.getSearchTemplate());
            refreshList(collection);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds with no text search, so rows hidden only by an earlier search show again.
     */
    public void filter(FiltersDocument filtersDocument) {
        currentFilters = filtersDocument;
        refreshList(getFilteredList());
        notifyDataSetChanged();
    }

    /**
     * With no stored filters this is the master list itself, not a copy.
     */
    private List<BaseRowInfo> getFilteredList() {
        return currentFilters == null ? list : filterValues(list, currentFilters, navDoc.getFilterSettings());
    }

    @Override
    public void addAll(List<BaseRowInfo> list) {
        super.addAll(list);
        filteredList.addAll(list);
    }

    @Override
    public void clear() {
        super.clear();
        filteredList.clear();
    }

    protected void refreshList(List<BaseRowInfo> list) {
        filteredList.clear();
        getVisibleList().addAll(list);
    }

    /**
     * Keeps rows in their original order. Example: a row rendering as "Main Hall" matches "nhal",
     * since both sides lose their spaces and are compared in lower case.
     */
    private List<BaseRowInfo> searchValues(List<BaseRowInfo> listRowsData, String textToSearch, String template) {
        List<BaseRowInfo> filtered = new ArrayList<BaseRowInfo>();
        String s = textToSearch.toLowerCase();

        for (int position = 0; position < listRowsData.size(); position++) {
            BaseRowInfo item = listRowsData.get(position);

            if (match(item.rawData, s, template)) {
                filtered.add(item);
            }
        }

        return filtered;
    }


    /**
     * Determines whether the filtering constraint text matches the provided row data
     *
     * @param item       Representation of the row's data
     * @param constraint The filtering constraint
     * @param template   The template rendered with the row's data
     * @return true if the provided row data matches the filtering constraint
     */
    protected boolean match(RenderValues item, String constraint, String template) {
        String match = StringUtils.deleteWhitespace(MustacheHelper.execute(template, item).toLowerCase());
        return match.contains(StringUtils.deleteWhitespace(replaceSpecialCharacters(constraint)));
    }

    /**
     * A row must match every filter that has choices selected, and any one selected choice of a
     * filter is enough. Filter numbers index both the available filters and the settings by
     * position, and choice numbers index the filter's choice names. Missing or empty filters,
     * selections or settings return the input list unchanged.
     */
    private List<BaseRowInfo> filterValues(List<BaseRowInfo> listRowsData, FiltersDocument selectedFiltersDoc, List<FilterSettings> filterSettings) {
        List<BaseRowInfo> filteredRowsData;
        ArrayList<Filter> availableFilters = selectedFiltersDoc.getAvailableFilters();
        ArrayMap<Integer, HashSet<Integer>> selectedFilters = selectedFiltersDoc.getSelectedFilterChoices();

        if (availableFilters == null || availableFilters.isEmpty() || selectedFilters == null || selectedFilters.isEmpty() || filterSettings == null || filterSettings.isEmpty()) {
            filteredRowsData = listRowsData;
        } else {
            // A copy, so removing rows never touches the master list.
            filteredRowsData = new ArrayList<BaseRowInfo>(listRowsData);

            for (Integer filterNumber : selectedFilters.keySet()) {
                HashSet<Integer> selectedChoicesNumbers = selectedFilters.get(filterNumber);
                if (!selectedChoicesNumbers.isEmpty()) {
                    Filter filter = availableFilters.get(filterNumber);
                    ArrayList<String> availableChoicesName = filter.getChoicesName();
                    ArrayList<String> selectedChoices = new ArrayList<>(selectedChoicesNumbers.size()); //Copy selectedChoicesNumbers to selectedChoices
                    // Numbers become names because rows are compared by rendered name: selected
                    // {0, 2} of [Talk, Panel, Demo] gives [Talk, Demo].
                    for (Integer choiceNumber : selectedChoicesNumbers) {
                        selectedChoices.add(availableChoicesName.get(choiceNumber));
                    }

                    FilterSettings correspondentFilterSettings = filterSettings.get(filterNumber);

                    //Filter
                    for (Iterator<BaseRowInfo> iterator = filteredRowsData.iterator(); iterator.hasNext(); ) {
                        BaseRowInfo listRowItemData = iterator.next();
                        // The row's values are cut to the selected names below. [Panel, Demo]
                        // against [Talk, Demo] leaves [Demo] and the row stays, while [Panel]
                        // alone leaves nothing and the row is dropped.
                        ArrayList<String> rowChoiceValues = correspondentFilterSettings.getRenderedFilterChoiceValuesForRow(listRowItemData.rawData);

                        //Get row choices intersecting with filter choices
                        rowChoiceValues.retainAll(selectedChoices);
                        if (rowChoiceValues.isEmpty()) {
                            iterator.remove();  //rows with no valid choices are filtered out
                        }
                    }
                }
            }
        }

        return filteredRowsData;
    }

    //Escapes ampersands that are not already escaped
    private String replaceSpecialCharacters(String constraint) {
        // The ampersand is escaped to match the Mustache-rendered text, which escapes it. For
        // example "a&b" becomes "a&amp;b", while "&amp;" is left as it is.
        return constraint.replaceAll("&(?!amp;)", "&amp;");
    }
}
