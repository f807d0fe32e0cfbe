// Stand-in for Couchbase Lite 1.x (not served): called members only.
package com.couchbase.lite;

import com.couchbase.lite.internal.RevisionInternal;

import java.util.EnumSet;

public class Document {

    private final Database database;
    private final String documentId;

    Document(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    /** The winning revision, or null if the document has none yet. */
    public SavedRevision getCurrentRevision() {
        RevisionInternal rev = database.getDocumentWithIDAndRev(documentId, null, EnumSet.noneOf(Database.TDContentOptions.class));
        return rev == null ? null : new SavedRevision(database, rev);
    }

    public String getCurrentRevisionId() {
        SavedRevision rev = getCurrentRevision();
        return rev == null ? null : rev.getId();
    }
}
