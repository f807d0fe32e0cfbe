/*
 * Holds the four identity strings of an analytics event as plain fields with getters and setters.
 * isFullyInitialized reports whether every one of them has been set. Subclasses add the fields of
 * particular events.
 */
package com.prirero.android.utils.analytics.properties;

/**
 * The identity every analytics event carries: environment, event, participant and brand.
 */
public class EventProperty implements AnalyticEventProperty {

    private String eventId;
    private String environment;
    private String participantId;
    private String brand;

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public String getEnvironment() {
        return environment;
    }

    @Override
    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    @Override
    public String getParticipantId() {
        return participantId;
    }

    @Override
    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    @Override
    public String getBrand() {
        return brand;
    }

    @Override
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * True once all four identity values are set.
     */
    @Override
    public boolean isFullyInitialized() {
        // Only null counts as unset, so an empty string passes. For example, setting all but brand
        // gives false.
        return eventId != null && environment != null && participantId != null && brand != null;
    }
}
