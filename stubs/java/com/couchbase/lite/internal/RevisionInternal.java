// Stand-in for Couchbase Lite 1.x (not served): called members only.
package com.couchbase.lite.internal;

import com.couchbase.lite.Database;

import java.util.HashMap;
import java.util.Map;

/**
 * One revision of a document: id, rev, deletion flag and body.
 */
public class RevisionInternal {

    private final String docId;
    private final String revId;
    private final boolean deleted;
    private final Database database;
    private Body body;
    private long sequence;

    public RevisionInternal(String docId, String revId, boolean deleted, Database database) {
        this.docId = docId;
        this.revId = revId;
        this.deleted = deleted;
        this.database = database;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public String getDocId() {
        return docId;
    }

    public String getRevId() {
        return revId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    /** A copy of the body's properties, with _id and _rev. */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getProperties() {
        HashMap<String, Object> props = new HashMap<>();
        if (body != null && body.getObject() instanceof Map) {
            props.putAll((Map<String, Object>) body.getObject());
        }
        if (docId != null) {
            props.put("_id", docId);
        }
        if (revId != null) {
            props.put("_rev", revId);
        }
        if (deleted) {
            props.put("_deleted", true);
        }
        return props;
    }
}
