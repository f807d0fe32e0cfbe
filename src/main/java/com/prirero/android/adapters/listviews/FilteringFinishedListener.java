/*
 * Reports, through one callback, how a finished filtering pass went: all, some or no rows kept.
 */
package com.prirero.android.adapters.listviews;

public interface FilteringFinishedListener {
    enum FilterResult {
        ALL_MATCH_FILTERS,
        SOME_ROWS_MATCH,
        NOTHING_MATCH_FILTERS,
        NOTHING_MATCH_SEARCH,
    }

    public void onFilteringFinished(FilterResult filterResult);
}
