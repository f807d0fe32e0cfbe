/*
 * Invitation record mapped from JSON onto public fields. It can nest further invitations under
 * "invitations". Title, subtitle and venue are typed Object, so they keep whatever JSON shape
 * arrives. Two invitations are considered equal by actcode alone.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class Invitation implements Serializable {
    // region Fields
    @JsonProperty("eid")
    public String eid;
    @JsonProperty("pid")
    public String pid;
    @JsonProperty("actcode")
    public String actcode;
    @JsonProperty("invitations")
    public List<Invitation> invitations;
    @JsonProperty("start_date")
    public Long startDate;
    @JsonProperty("end_date")
    public Long endDate;
    @JsonProperty("name")
    public String name;
    @JsonProperty("node_url")
    public String nodeUrl;
    @JsonProperty("category_id")
    public String categoryId;
    @JsonProperty("title")
    public Object title;
    @JsonProperty("subtitle")
    public Object subtitle;
    @JsonProperty("venue")
    public Object venue;
    @JsonProperty("timezone")
    public String timezone;
    // endregion

    public Invitation() {
    }

    /**
     * This constructor leaves invitations and timezone null.
     */
    public Invitation(String actcode, String pid, String eid,
                      String name, Long startDate, Long endDate,
                      String nodeUrl, String categoryId,
                      Object title, Object subtitle, Object venue) {
        this.actcode = actcode;
        this.pid = pid;
        this.eid = eid;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.nodeUrl = nodeUrl;
        this.categoryId = categoryId;
        this.title = title;
        this.subtitle = subtitle;
        this.venue = venue;
    }

    /**
     * Only actcode is compared, so invitations with the same actcode are equal even when every
     * other field differs. For objects that are not Invitations, Object's identity comparison
     * decides.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof Invitation) {
            return this.actcode.equals(((Invitation)obj).actcode);
        } else {
            return super.equals(obj);
        }
    }
}
