package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.FilterEventProperty;

/**
 * Log FilterEvent to Analytics Service with whether the agenda is the old one
 * and whether a filter was applied or changed
 */
public class FilterEvent extends Event {

    private static final String NAV_FILTER_EVENT = "nav_filter_evt";

    public FilterEvent(boolean isOldAgenda, boolean isFilterAppliedOrChanged) {
        super(NAV_FILTER_EVENT);
        initProperties(isOldAgenda, isFilterAppliedOrChanged);
    }

    private void initProperties(boolean isOldAgenda, boolean isFilterAppliedOrChanged) {
        FilterEventProperty filterEventProperty = new FilterEventProperty();
        filterEventProperty.setIsOldAgenda(isOldAgenda);
        filterEventProperty.setFilterAppliedOrChanged(isFilterAppliedOrChanged);

        // Replaces the default EventProperty, so the filter flags are the only properties sent.
        super.setProperty(filterEventProperty);
    }

}
