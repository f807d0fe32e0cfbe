package com.prirero.android.utils.analytics.events;

/**
 * Log SyncEvent in AnalyticService when we want to log syncEvent
 */
public class SyncEvent extends Event implements AnalyticEvent {

    /**
     * Sent with the default empty EventProperty.
     */
    private static final String SYNC_EVENT = "sync_evt";

    public SyncEvent() {
        super(SYNC_EVENT);

    }
}
