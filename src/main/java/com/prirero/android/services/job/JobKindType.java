/*
 * Maps the integer job kind stored in job extras to a constant, returning UNKNOWN for any
 * unmatched value such as 0.
 */
package com.prirero.android.services.job;

public enum JobKindType {
    NOTIFICATION(1), UNKNOWN(-1);

    private int type;

    JobKindType(int type) {
        this.type = type;
    }

    public static JobKindType fromInt(int type) {
        for (JobKindType kind : values()) {
            if (kind.getValue() == type) {
                return kind;
            }
        }
        return UNKNOWN;
    }

    public int getValue() {
        return type;
    }
}
