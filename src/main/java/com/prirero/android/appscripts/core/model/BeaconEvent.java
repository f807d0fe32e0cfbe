/*
 * Event names that scripts pass to addEventListener, with UNDEFINED as the result for any
 * unmatched name.
 */
package com.prirero.android.appscripts.core.model;

public enum BeaconEvent {
    START("start"),
    STOP("stop"),
    ERROR("error"),
    RANGE("range"),
    UNDEFINED("");

    final String value;

    BeaconEvent(String string) {
        this.value = string;
    }

    /**
     * Matching is exact and case-sensitive, so "Range" or null returns UNDEFINED.
     */
    public static BeaconEvent fromEventString(String eventString) {
        for (BeaconEvent event : BeaconEvent.values()) {
            if (event.getValue().equals(eventString)) {
                return event;
            }
        }

        return UNDEFINED;
    }

    public String getValue() {
        return value;
    }
}
