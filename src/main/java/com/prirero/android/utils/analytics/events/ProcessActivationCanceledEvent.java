/*
 * Event named process_activation_canceled_evt. Its constructor sets a fresh EventProperty, the
 * same type Event already sets, so it carries no extra data.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.EventProperty;

/**
 * Event to track the cancellation of the activation process
 */
public class ProcessActivationCanceledEvent extends Event implements AnalyticEvent {

    private static final String PROCESS_CANCELLATION_EVT_TYPE = "process_activation_canceled_evt";

    public ProcessActivationCanceledEvent() {
        super(PROCESS_CANCELLATION_EVT_TYPE);
        super.setProperty(new EventProperty());
    }
}
