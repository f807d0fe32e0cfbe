// Stand-in for Couchbase Lite 1.x (not served): called members only.
package com.couchbase.lite;

import com.couchbase.lite.internal.RevisionInternal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * A new revision based on a saved one; save() stores it as that one's child.
 */
public class UnsavedRevision {

    private final Database database;
    private final RevisionInternal parent;
    private final Map<String, Object> newAttachments = new HashMap<>();

    UnsavedRevision(Database database, RevisionInternal parent) {
        this.database = database;
        this.parent = parent;
    }

    /**
     * The stream is read to its end and base64-encoded at once, and a read failure throws
     * IllegalStateException right here; the library instead keeps the stream and reads it only
     * when the revision is saved.
     */
    public void setAttachment(String name, String contentType, InputStream contentStream) {
        try {
            byte[] data = readAll(contentStream);
            Map<String, Object> att = new HashMap<>();
            att.put("content_type", contentType);
            att.put("data", Base64.getEncoder().encodeToString(data));
            newAttachments.put(name, att);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read attachment " + name, e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public SavedRevision save() throws CouchbaseLiteException {
        Map<String, Object> props = parent.getProperties();
        Map<String, Object> atts = new HashMap<>();
        if (props.get("_attachments") instanceof Map) {
            atts.putAll((Map<String, Object>) props.get("_attachments"));
        }
        atts.putAll(newAttachments);
        props.put("_attachments", atts);
        RevisionInternal rev = new RevisionInternal(parent.getDocId(), null, false, database);
        rev.setBody(new com.couchbase.lite.internal.Body(props));
        return new SavedRevision(database, database.putRevision(rev, parent.getRevId(), false));
    }
}
