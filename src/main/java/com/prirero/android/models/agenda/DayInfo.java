/*
 * JSON model of one agenda day: date number, weekday and month labels, a timestamp, an
 * accessibility label and a raw "page" map. No setters are exposed, so Jackson fills the fields
 * directly. enabled defaults to true and keeps that value when the JSON omits it.
 */
package com.prirero.android.models.agenda;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;

public class DayInfo implements Serializable {

    private static final long serialVersionUID = 8008118295198765335L;
    
    @JsonProperty("date")
    private int     date;
    @JsonProperty("day_of_week")
    private String  dayOfWeek;
    @JsonProperty("month")
    private String  month;
    @JsonProperty("enabled")
    private boolean enabled = true;

    @JsonProperty("timestamp")
    private long        timestamp;
    
    @JsonProperty("accessibility_label")
    private String accessibilityText;

    @JsonProperty("page")
    private HashMap<String, Object> paginationInfo;
    
    public long getTimestamp() {
        return timestamp;
    }

    public int getDate() {
        return date;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getMonth() {
        return month;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HashMap<String, Object> getPaginationInfo() {
        return paginationInfo;
    }

    public String getAccessibilityText() {
        return accessibilityText;
    }
}
