// Stand-in for Couchbase Lite 1.x (not served): called members only.
package com.couchbase.lite;

import com.couchbase.lite.internal.RevisionInternal;

/**
 * One document written to a database, as its change listeners see it.
 */
public class DocumentChange {

    private final RevisionInternal addedRevision;

    DocumentChange(RevisionInternal addedRevision) {
        this.addedRevision = addedRevision;
    }

    public String getDocumentId() {
        return addedRevision.getDocId();
    }

    public String getRevisionId() {
        return addedRevision.getRevId();
    }

    public RevisionInternal getAddedRevision() {
        return addedRevision;
    }
}
