/*
 * Event named process_activation_evt, sent when activation finishes. It carries three durations
 * read from the given ActivationStats: kickbacks, views calculation and replication.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.ActivationStats;
import com.prirero.android.utils.analytics.properties.ProcessActivationProperty;

/**
 * This event is triggered when activation is finished
 * kickBack duration, calculation of views, and replication duration are sent too
 */
public class ProcessActivationEvent extends Event implements AnalyticEvent {

    private static final String PROCESS_EVT_TYPE = "process_activation_evt";

    public ProcessActivationEvent(ActivationStats activationStats) {
        super(PROCESS_EVT_TYPE);
        initProperty(activationStats);
    }

    private void initProperty(ActivationStats activationStats) {
        ProcessActivationProperty processActivationProperty = new ProcessActivationProperty();
        // activationStats and its durations must be non-null, or construction throws
        // NullPointerException.
        processActivationProperty.setKickbackDuration(activationStats.durations.kickbacks);
        processActivationProperty.setViewCalculationDuration(activationStats.durations.viewsCalculation);
        processActivationProperty.setReplicationDuration(activationStats.durations.replication);

        // Replaces the default EventProperty that the Event constructor set.
        super.setProperty(processActivationProperty);

    }

}
