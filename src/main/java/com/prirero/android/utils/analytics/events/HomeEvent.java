/*
 * Pending navigation event for the home screen, named nav_evt. Its NavProperty has the id nav_home
 * and a connection mode that reflects network connectivity at the moment the event is built. As a
 * PendingEvent it shares one constant hash, so AnalyticManager holds at most one and reports the
 * time until the next timed event starts.
 */
package com.prirero.android.utils.analytics.events;

import android.support.annotation.VisibleForTesting;

import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.utils.analytics.properties.NavProperty;

/**
 * HomeEvent is used to log event about a Home event
 */
public class HomeEvent extends PendingEvent {

    private static final String NAV_EVT_TYPE = "nav_evt";
    private static final String NAV_DOCUMENT_ID = "nav_home";

    public HomeEvent() {
        super(NAV_EVT_TYPE);
        initProperty();
    }

    private void initProperty() {
        NavProperty navProperty = new NavProperty();
        navProperty.setId(NAV_DOCUMENT_ID);
        initConnectionModeProperty(navProperty);
        super.setProperty(navProperty);
    }

    @VisibleForTesting
    public void initConnectionModeProperty(NavProperty navProperty) {
        navProperty.setConnectionMode(NavProperty.ConnectionModeType.fromBoolean(
                NetworkHelper.isConnectedToNetwork()));
    }

}
