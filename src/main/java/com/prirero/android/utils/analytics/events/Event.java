package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.AnalyticEventProperty;
import com.prirero.android.utils.analytics.properties.EventProperty;

/**
 * Event is Event Name(the event that we want to track like "check_evt")
 * and the properties from the event as { "doc_id": "streaming"}
 */
public class Event implements AnalyticEvent {

    private String eventName;
    /**
     * Never null after construction unless setProperty is given null.
     */
    private AnalyticEventProperty properties;

    /**
     * A null name is accepted here but makes AnalyticManager's compliance check throw.
     */
    public Event(String analyticEventName) {
        eventName = analyticEventName;
        properties = new EventProperty();
    }

    @Override
    public AnalyticEventProperty getProperty() {
        return this.properties;
    }

    @Override
    public void setProperty(AnalyticEventProperty eventProperty) {
        this.properties = eventProperty;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
