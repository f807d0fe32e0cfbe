/*
 * Pairs an event id with a person id; Jackson sets them from "eid" and "pid" through the
 * package-private setters.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class representing target event information.
 */
public class TargetEventInfo {

    /**
     * Event id
     */
    private String eventId;

    /**
     * Person id
     */
    private String personId;


    public TargetEventInfo() {
    }


    public TargetEventInfo(String eventId, String personId) {
        this.eventId = eventId;
        this.personId = personId;
    }

    /**
     * Copies the event's eventId and personId fields directly, so the event must not be null.
     */
    public TargetEventInfo(PrireRoEvent event) {
        this(event.eventId, event.personId);
    }

    public String getEventId() {
        return eventId;
    }

    @JsonProperty("eid")
    void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPersonId() {
        return personId;
    }

    @JsonProperty("pid")
    void setPersonId(String personId) {
        this.personId = personId;
    }

}
