package com.prirero.android.utils.analytics.events;

import org.json.JSONObject;

/**
 * Log CustomEvent to Analytics Service when we want to send Custom fields,
 * held in a JSONObject
 */
public class CustomEvent extends Event implements AnalyticEvent {

    private JSONObject customProperties;

    /**
     * The JSON is kept by reference; later edits by the caller show up when it is sent.
     */
    public CustomEvent(String analyticEventName, JSONObject customProperties) {
        super(analyticEventName);
        this.customProperties = customProperties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }



}
