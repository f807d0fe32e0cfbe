// Stand-in for Couchbase Lite 1.x (not served): called members only.
package com.couchbase.lite;

import com.couchbase.lite.internal.StoreClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Map;

import okhttp3.Response;

/**
 * A named blob of a document revision, read from the store when asked for.
 */
public class Attachment {

    private final Database database;
    private final String docId;
    private final String revId;
    private final String name;
    private final Map<String, Object> metadata;

    Attachment(Database database, String docId, String revId, String name, Map<String, Object> metadata) {
        this.database = database;
        this.docId = docId;
        this.revId = revId;
        this.name = name;
        this.metadata = metadata;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return (String) metadata.get("content_type");
    }

    /**
     * The key of the blob: the hex form of its content digest. Blobs with the same content share it.
     */
    public String getKey() {
        String digest = String.valueOf(metadata.get("digest"));
        int dash = digest.indexOf('-');
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(digest.substring(dash + 1));
        } catch (IllegalArgumentException e) {
            raw = digest.getBytes();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public InputStream getContent() throws CouchbaseLiteException {
        Object inline = metadata.get("data");
        if (inline instanceof String) {
            return new ByteArrayInputStream(Base64.getDecoder().decode((String) inline));
        }
        // Content that is not held inline is fetched from the store over HTTP on every call, while
        // Couchbase Lite reads it from its local blob store.
        StoreClient store = database.store();
        try (Response res = store.send("GET", store.url(database.getName(), docId, name).addQueryParameter("rev", revId).build(), null, null, null)) {
            if (!res.isSuccessful()) {
                throw new CouchbaseLiteException("Attachment " + name + " of " + docId, res.code());
            }
            return new ByteArrayInputStream(res.body().bytes());
        } catch (IOException e) {
            throw new CouchbaseLiteException(e, 503);
        }
    }
}
