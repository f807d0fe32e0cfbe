// Stand-in for Couchbase Lite 1.x (not served): called members only.
package com.couchbase.lite;

import com.couchbase.lite.internal.RevisionInternal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SavedRevision {

    private final Database database;
    private final RevisionInternal revision;

    SavedRevision(Database database, RevisionInternal revision) {
        this.database = database;
        this.revision = revision;
    }

    public String getId() {
        return revision.getRevId();
    }

    RevisionInternal getRevision() {
        return revision;
    }

    public UnsavedRevision createRevision() {
        return new UnsavedRevision(database, revision);
    }

    @SuppressWarnings("unchecked")
    public List<Attachment> getAttachments() {
        List<Attachment> result = new ArrayList<>();
        Object atts = revision.getProperties().get("_attachments");
        if (atts instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) atts).entrySet()) {
                result.add(new Attachment(database, revision.getDocId(), revision.getRevId(), e.getKey(), (Map<String, Object>) e.getValue()));
            }
        }
        return result;
    }
}
