/*
 * Names replication streams by string id; ReplicationData uses the id as its replication id.
 */
package com.prirero.android.models;

import android.support.annotation.NonNull;

public enum ReplStreamType {
    GLOBAL("globaldownstream"),
    PERSONAL("personaldownstream"),
    UPSTREAM("upstream"),
    ON_DEMAND("ondemand"),
    SYNCSTREAM("syncstream"),
    UNKNOWN("");

    public final String id;

    ReplStreamType(String doc) {
        id = doc;
    }

    /**
     * Exact, case-sensitive match; null, "" or any unknown id gives UNKNOWN, never null.
     */
    @NonNull
    public static ReplStreamType from(String t) {
        for (ReplStreamType item : values()) {
            if (item.id.equals(t)) return item;
        }
        return UNKNOWN;
    }
}
