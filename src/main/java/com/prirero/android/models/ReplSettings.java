/*
 * Carries replication settings that Jackson reads from the annotated fields, or that are built
 * with defaults when none are stored. ReplicationData reads batch size, bulk get, ignore removed
 * and type from it when building a replication, and resolves the type string through
 * ReplicationData.ReplicationType.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.api.PrireRoDocument;

public class ReplSettings extends PrireRoDocument {

    @JsonProperty("batch_size")     protected int mBatchSize;
    @JsonProperty("bulk_get")       protected boolean mBulkGet;
    @JsonProperty("ignore_removed") protected boolean mIgnoreRemoved;
    @JsonProperty("rcouch_sync_enabled") protected boolean mRcouchSyncEnabled;
    @JsonProperty("repeat_interval")protected int mRepeatInterval;
    @JsonProperty("skip_delete_times")protected int mSkipDeleteTimes;
    @JsonProperty("type")           protected String mType;

    /**
     * Defaults are batch size 200; bulk get, ignore removed and rcouch sync off; repeat interval
     * 120; skip delete times 3; and type "repeated". ReplicationType.fromString maps "repeated" to
     * REPEATED, which is not continuous.
     */
    public static ReplSettings newInstanceWithDefaultValues() {
        return new ReplSettings(200, false,
            false, false, 120,
            3, ReplicationData.ReplicationType.REPEATED.toString());
    }

    /**
     * Used by Jackson. Fields left unset keep Java defaults, so a missing type stays null and
     * resolves to REPEATED.
     */
    public ReplSettings() {
    }

    public ReplSettings(int batchSize, boolean bulkGet, boolean ignoreRemoved, boolean rcouchSyncEnabled,
                        int repeatInterval, int skipDeleteTimes, String type) {
        mBatchSize = batchSize;
        mBulkGet = bulkGet;
        mIgnoreRemoved = ignoreRemoved;
        mRcouchSyncEnabled = rcouchSyncEnabled;
        mRepeatInterval = repeatInterval;
        mSkipDeleteTimes = skipDeleteTimes;
        mType = type;
    }

    public int getBatchSize() {
        return mBatchSize;
    }

    public boolean isBulkGet() {
        return mBulkGet;
    }

    public boolean isIgnoreRemoved() {
        return mIgnoreRemoved;
    }

    public boolean isRcouchSyncEnabled() {
        return mRcouchSyncEnabled;
    }

    public int getRepeatInterval() {
        return mRepeatInterval;
    }

    public int getSkipDeleteTimes() {
        return mSkipDeleteTimes;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("type", mType)
            .add("repeat_interval", mRepeatInterval)
            .toString();
    }
}
