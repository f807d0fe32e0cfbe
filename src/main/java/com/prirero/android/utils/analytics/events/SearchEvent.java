/*
 * Event named nav_search_evt. Its SearchEventProperty records only whether the old agenda is in
 * use and replaces the default EventProperty.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.SearchEventProperty;

/**
 * Class to send search event
 */
public class SearchEvent extends Event {

    private static final String NAV_SEARCH_EVENT = "nav_search_evt";

    public SearchEvent(boolean isOldAgenda) {
        super(NAV_SEARCH_EVENT);
        initProperties(isOldAgenda);
    }

    private void initProperties(boolean isOldAgenda) {
        SearchEventProperty searchEventProperty = new SearchEventProperty();

        searchEventProperty.setIsOldAgenda(isOldAgenda);

        super.setProperty(searchEventProperty);
    }
}
