package com.prirero.android.utils.analytics.events;

/**
 * Log ActivationEvent to Analytics Service with the event id,
 * the participant id and the brand as properties
 */
public class ActivationEvent extends Event implements AnalyticEvent {

    private static final String ACTIVATION_EVENT = "activate_evt";

    /**
     * Writes into the default property created by Event's constructor.
     */
    public ActivationEvent(String eventId, String paxId, String brandingId) {
        super(ACTIVATION_EVENT);
        getProperty().setEventId(eventId);
        getProperty().setParticipantId(paxId);
        getProperty().setBrand(brandingId);
    }
}
