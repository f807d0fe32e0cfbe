/*
 * Builds the description of one replication between the active event's local database and its node
 * database, which Jackson serializes through the annotated fields. The three static factories all
 * go through one private constructor. That constructor picks the replication id, the direction,
 * the filter or doc ids, and continuity from the stream type, the optional doc id set and
 * ReplSettings. isValid checks that the result is either the upstream stream or has a filter or
 * doc ids limiting what is copied.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReplicationData {

    private static final boolean DefaultContinuousReplicationValue = true;
    /**
     * Read once, when the class is first loaded, so the application instance must exist by then.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    @JsonProperty("connection_timeout") protected int mConnectionTimeout = 30 * 1000;

    /**
     * <b>Continuous</b> replication - stays active until cancelled.
     */
    @JsonProperty("continuous") protected boolean mContinuous = DefaultContinuousReplicationValue;

    /**
     * Whether or not to use "_bulk_get" when downloading docs to reduce number of http calls.
     */
    @JsonProperty("bulk_get") protected Boolean mBulkGet;

    /**
     * Whether or not to ignore "removals" of content.
     */
    @JsonProperty("ignore_removed") protected Boolean mIgnoreRemoved;

    @JsonProperty("node_db_uuid") protected String mNodeDbUuid;

    @JsonIgnore
    protected boolean mIsUpstream;

    /**
     * Stream id, or the doc ids when no stream type is given
     */
    @JsonProperty("_replication_id") protected String mReplicationId;

    /**
     * Remote incoming database for upstream replication, local database otherwise.
     */
    @JsonProperty("target") protected String mTarget;

    /**
     * Local database for upstream replication, remote database URL otherwise.
     */
    @JsonProperty("source") protected String mSource;

    /**
     * Docs to replicate; when set, no filter is used
     */
    @JsonProperty("doc_ids") protected Set<String> mDocsToReplicate;

    /**
     * Replication filter and its query parameters
     */
    @JsonProperty("filter") protected String mFilter;
    @JsonProperty("query_params") protected Map<String, String> mQueryParams;
    @JsonProperty("batch_size")     protected int mBatchSize;

    public boolean isValid() {
        // Upstream passes on its id alone because the upstream branch sets neither a filter nor
        // doc ids; every other stream needs one of them. A null id from clearFields fails the
        // first test.
        return ReplStreamType.UPSTREAM.id.equals(mReplicationId) || !Strings.isNullOrEmpty(mFilter) ||
            (mDocsToReplicate != null && !mDocsToReplicate.isEmpty());
    }

    public static ReplicationData forStreamType(ReplSettings settings, ReplStreamType replStream,
                                                PrireRoEvent activeEvent) {
        // Passes null doc ids, so continuity comes from the settings type and a filter is chosen
        // by stream type.
        ReplicationData streamReplData = new ReplicationData(settings, replStream, null, activeEvent);

        return streamReplData;
    }

    /**
     * Builds exactly as forStreamTypeAndDocIds does; a null type makes the id the doc set's string
     * form.
     */
    public static ReplicationData forDocIds(ReplSettings settings, ReplStreamType type,
                                            Set<String> docsToReplicate, PrireRoEvent activeEvent) {
        ReplicationData docBasedReplData = new ReplicationData(settings, type, docsToReplicate, activeEvent);

        return docBasedReplData;
    }

    public static ReplicationData forStreamTypeAndDocIds(ReplSettings settings, ReplStreamType replStream,
                                                         Set<String> docsToReplicate, PrireRoEvent activeEvent) {
        ReplicationData docBasedStreamReplData = new ReplicationData(settings, replStream, docsToReplicate, activeEvent);

        return docBasedStreamReplData;
    }

    private ReplicationData() {}

    private ReplicationData(ReplSettings settings, ReplStreamType replStream, Set<String> docsToReplicate,
                            PrireRoEvent activeEvent) {
        // Throws only when the stream type, the doc ids and the application's active event are all
        // absent.
        if(replStream == null && docsToReplicate == null && mApp.getActiveEvent() == null) {
            throw new IllegalArgumentException("Either stream type or doc ids are required");
        }
        String replId;
        if (replStream != null) {
            replId = replStream.id;
        } else {
            // With no stream type, the id is the set's toString, for example "[a, b]" for a two-id
            // set, in the set's own iteration order.
            replId = docsToReplicate.toString();
        }
        setReplicationId(replId);

        String localDatabase = PrireRoApi.getEventLocalDatabaseName(activeEvent);
        String remoteDatabase = PrireRoApi.getNodeDatabaseUrl(activeEvent);
        String remoteUpstreamDatabase = PrireRoApi.getIncomingDatabaseName(activeEvent);
        // Doc-id replications are always one-shot. Stream replications take continuity from the
        // settings type, so "continuous" gives true and "repeated" gives false.
        if(docsToReplicate == null) {
            mContinuous = ReplicationType.fromString(settings.getType()).isContinuous;
        } else {
            mContinuous = false;
        }
        mNodeDbUuid = activeEvent.getNodeDbUuid();
        // Upstream pushes the local database to the remote incoming database and keeps no filter
        // or doc ids, even when doc ids were passed.
        if (ReplStreamType.UPSTREAM == replStream) {
            mTarget = remoteUpstreamDatabase;
            mSource = localDatabase;
            mIsUpstream = true;
        } else if (ReplStreamType.SYNCSTREAM == replStream) {
            mTarget = localDatabase;
            mSource = remoteDatabase;
            mIsUpstream = false;
            mFilter = "_channels";
            mQueryParams = new HashMap<>();
            mQueryParams.put("channels", "global," + activeEvent.getPersonId());
        } else {
            mTarget = localDatabase;
            mSource = remoteDatabase;
            mIsUpstream = false;
            // Without doc ids, the pull uses the repl/owner view keyed by a JSON-quoted string:
            // "\"p1\"" for the personal stream of person p1, and "\"global\"" for every other
            // stream type.
            if(docsToReplicate == null) {
                mFilter = "_view";
                mQueryParams = new HashMap<>();
                mQueryParams.put("view", "repl/owner");
                if (ReplStreamType.PERSONAL == replStream) {
                    mQueryParams.put("key", "\"" + activeEvent.getPersonId() + "\"");
                } else {
                    mQueryParams.put("key", "\"global\"");
                }
            } else {
                // With doc ids no filter is set, so the ids alone limit the pull.
                mDocsToReplicate = docsToReplicate;
            }
        }
        // Copied after the branch, so every construction path takes these values from settings.
        mBulkGet = settings.isBulkGet();
        mBatchSize = settings.getBatchSize();
        mIgnoreRemoved = settings.isIgnoreRemoved();
    }

    private void setSource(String source) {
        mSource = source;
    }

    private void setTarget(String target) {
        mTarget = target;
    }

    /**
     * Clears only the replication id, and leaves null in it, not the empty string that
     * setReplicationId would store.
     */
    public void clearFields() {
        this.mReplicationId = null;
    }

    @JsonIgnore
    public String getId() {
        return mReplicationId;
    }

    @JsonIgnore
    public boolean isContinuous() {
        return mContinuous;
    }

    @JsonIgnore
    public boolean isUpstream() {
        return mIsUpstream;
    }

    public void setContinuous(boolean isContinuous) {
      mContinuous = isContinuous;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("mReplicationId", mReplicationId)
            .add("mIsUpstream", mIsUpstream)
            .add("mContinuous", mContinuous)
            .toString();
    }

    public void setDocsToReplicate(Set<String> docsToReplicate){
        this.mDocsToReplicate = docsToReplicate;
    }

    public void setReplicationId( String replicationId) {
        // Null becomes "", so after this call getId does not return null.
        this.mReplicationId = Strings.nullToEmpty(replicationId);
    }

    /**
     * Settings type names. Every constant but REPEATED is continuous; the constructor decides this
     * by comparing the name with "repeated".
     */
    public enum ReplicationType {
        REPEATED("repeated"),
        CONT("cont"),
        CONTINOUS("continous"),
        CONTINUOUS("continuous");

        String replType;
        boolean isContinuous;

        private ReplicationType(String type){
            this.replType = type;
            this.isContinuous = !replType.equals("repeated");
        }

        @Override
        public String toString(){
            return replType;
        }

        public boolean isContinuous() {
            return isContinuous;
        }

        /**
         * Case-insensitive, so "CONT" gives CONT. Null or unknown names such as "weekly" fall back
         * to REPEATED.
         */
        public static ReplicationType fromString(String repType) {
            if(repType != null) {
                for (ReplicationType rt : ReplicationType.values()) {
                    if(repType.equalsIgnoreCase(rt.replType))
                        return rt;
                }
                return REPEATED;
            }

            return REPEATED;
        }
    }
}
