/*
 * Maps a meeting document to and from JSON: topic, start time, duration, location, notes,
 * invitees, inviter, owner and tenants. The type and replication markers are preset and serialized
 * with every instance. Most accessors are excluded from JSON, so Jackson reads and writes the
 * annotated fields directly. The class has no logic beyond plain accessors and toString.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.api.PrireRoDocument;

import java.util.List;

public class MeetingDocument extends PrireRoDocument {

    /**
     * Auto-generated version ID.
     */
    private static final long serialVersionUID = -5764686531317162303L;
    private static final String TAG = MeetingDocument.class.getSimpleName();

    /**
     * Default markers written with every document; a loaded document takes the values in its JSON.
     */
    @JsonProperty("fp_repl")
    protected String fpRepl = "unsafe";

    @JsonProperty("fp_type")
    protected String fpType = "meeting";

    @JsonProperty("duration")
    protected int duration;

    @JsonProperty("invitees")
    protected List<String> invitees;

    /**
     * Typed as Object, so Jackson binds whatever JSON value it finds, such as a string or a map,
     * and callers must check its runtime type.
     */
    @JsonProperty("inviter")
    protected Object inviter;

    @JsonProperty("location")
    protected String location;

    @JsonProperty("notes")
    protected String notes;

    @JsonProperty("fp_owner")
    protected String owner;

    @JsonProperty("start_ts")
    protected int startTimestamp;

    @JsonProperty("fp_tenants")
    protected List<String> tenants;

    @JsonProperty("timestamp")
    protected int timestamp;

    @JsonProperty("topic")
    protected String topic;

    /**
     * Unlike the other accessors these are not JSON-ignored, but the getter's derived property
     * name matches the field's JSON name, so Jackson treats them as one "topic" property.
     */
    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @JsonIgnore
    public int getDuration() {
        return duration;
    }

    @JsonIgnore
    public List<String> getInvitees() {
        return invitees;
    }

    @JsonIgnore
    public Object getInviter() {
        return inviter;
    }

    @JsonIgnore
    public String getLocation() {
        return location;
    }

    @JsonIgnore
    public String getNotes() {
        return notes;
    }

    @JsonIgnore
    public String getOwner() {
        return owner;
    }

    @JsonIgnore
    public int getStartTimestamp() {
        return startTimestamp;
    }

    @JsonIgnore
    public List<String> getTenants() {
        return tenants;
    }

    @JsonIgnore
    public int getTimestamp() {
        return timestamp;
    }

    @JsonIgnore
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @JsonIgnore
    public void setInvitees(List<String> invitees) {
        this.invitees = invitees;
    }

    @JsonIgnore
    public void setInviter(Object inviter) {
        this.inviter = inviter;
    }

    @JsonIgnore
    public void setLocation(String location) {
        this.location = location;
    }

    @JsonIgnore
    public void setNotes(String notes) {
        this.notes = notes;
    }

    @JsonIgnore
    public void setOwner(String owner) {
        this.owner = owner;
    }

    @JsonIgnore
    public void setStartTimestamp(int startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    @JsonIgnore
    public void setTenants(List<String> tenants) {
        this.tenants = tenants;
    }

    @JsonIgnore
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    @JsonIgnore
    public String toString() {
        // Topic and notes are left out of the text.
        return MoreObjects.toStringHelper(this)
                .add("duration", duration)
                .add("invitees", invitees)
                .add("inviter", inviter)
                .add("location", location)
                .add("owner", owner)
                .add("start_timestamp", startTimestamp)
                .add("tenants", tenants)
                .add("timestamp", timestamp)
                .toString();
    }

}
