package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.AnalyticEventProperty;

/**
 * Interface for the AnalyticEvent, used when we want to use global Event field
 * as: EventName and AnalyticEvent properties
 */
public interface AnalyticEvent {

    /**
     * Implemented by Event; subclasses that re-declare it add nothing beyond Event.
     */
    void setEventName(String eventName);
    String getEventName();

    AnalyticEventProperty getProperty();
    void setProperty(AnalyticEventProperty eventProperty);


}
