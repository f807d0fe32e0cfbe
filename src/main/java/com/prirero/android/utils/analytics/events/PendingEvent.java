package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.TimedProperty;

/**
 * PendingEvent is used to log event triggered when an action is fired and then another action,
 * the time between the 2 actions, with event time after will be logged, the event property will
 * contain also duration time in Seconds between 2 different period.
 * Pending concept is used when there is an onStart() onStop() actions
 */
public class PendingEvent extends Event implements AnalyticEvent{

    /**
     * Every PendingEvent and subclass shares this hash, so they all share one timer label.
     */
    private static final int CONSTANT_HASH = PendingEvent.class.getSimpleName().hashCode();

    public PendingEvent(String analyticEventName) {
        super(analyticEventName);
        super.setProperty(new TimedProperty());
    }

    @Override
    public int hashCode() {
        return CONSTANT_HASH;
    }
}
