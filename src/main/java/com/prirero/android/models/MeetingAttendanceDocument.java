/*
 * Records one person's attendance at a meeting, with owner, tenants and a timestamp, as a
 * Jackson-mapped document. The type and replication markers are preset and are serialized with
 * every instance. The accessors are excluded from JSON, so Jackson reads and writes the annotated
 * fields directly.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.api.PrireRoDocument;

import java.util.List;

public class MeetingAttendanceDocument extends PrireRoDocument {

    /**
     * Auto-generated version ID.
     */
    private static final long serialVersionUID = -5764686531317162303L;
    private static final String TAG = MeetingAttendanceDocument.class.getSimpleName();

    /**
     * Default markers written with each document; values present in loaded JSON replace them.
     */
    @JsonProperty("fp_repl")
    String fp_repl = "safe";

    @JsonProperty("fp_type")
    String fpType = "meeting_attendance";

    @JsonProperty("attendance")
    String attendance;

    @JsonProperty("meeting_id")
    String meetingId;

    @JsonProperty("fp_owner")
    String owner;

    @JsonProperty("fp_tenants")
    List<String> tenants;

    /**
     * Held as an int; Jackson leaves it 0 when the JSON has no timestamp.
     */
    @JsonProperty("timestamp")
    int timestamp;

    @JsonIgnore
    public String getAttendance() {
        return attendance;
    }

    @JsonIgnore
    public String getMeetingId() {
        return meetingId;
    }

    @JsonIgnore
    public String getOwner() {
        return owner;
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
    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    @JsonIgnore
    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    @JsonIgnore
    public void setOwner(String owner) {
        this.owner = owner;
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
        // Attendance is printed under the label "duration", and meetingId is left out.
        return MoreObjects.toStringHelper(this)
                .add("duration", attendance)
                .add("owner", owner)
                .add("tenants", tenants)
                .add("timestamp", timestamp)
                .toString();
    }

}
