// Stand-in for Couchbase Lite 1.x (not served): called members only. Each database is a database of
// the same name on the CouchDB-compatible store that the Manager points at.
package com.couchbase.lite;

import com.couchbase.lite.internal.Body;
import com.couchbase.lite.internal.RevisionInternal;
import com.couchbase.lite.internal.StoreClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;

public class Database {

    public enum TDContentOptions {
        TDIncludeAttachments, TDIncludeConflicts, TDIncludeRevs, TDIncludeRevsInfo, TDIncludeLocalSeq, TDNoBody
    }

    public interface ChangeListener {
        void changed(ChangeEvent event) throws Exception;
    }

    public static class ChangeEvent {
        private final Database source;
        private final List<DocumentChange> changes;

        ChangeEvent(Database source, List<DocumentChange> changes) {
            this.source = source;
            this.changes = changes;
        }

        public Database getSource() {
            return source;
        }

        public List<DocumentChange> getChanges() {
            return changes;
        }
    }

    private static final int MAX_SEQUENCES = 500;

    private final Manager manager;
    private final String name;
    private final long startTime = System.currentTimeMillis();
    private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    // Revisions handed out, by the number their RevisionInternal carries as its sequence.
    private final Map<Long, RevisionInternal> sequences = new LinkedHashMap<Long, RevisionInternal>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, RevisionInternal> eldest) {
            return size() > MAX_SEQUENCES;
        }
    };
    private long nextSequence = 1;
    private Thread changesWatcher;

    Database(Manager manager, String name) {
        this.manager = manager;
        this.name = name;
    }

    StoreClient store() {
        return manager.store();
    }

    public String getName() {
        return name;
    }

    public Manager getManager() {
        return manager;
    }

    public static String generateDocumentId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private Map<String, Object> info() {
        try {
            StoreClient.Result r = store().json("GET", store().url(name).build(), null);
            return r.ok() ? r.map() : new HashMap<String, Object>();
        } catch (IOException e) {
            return new HashMap<>();
        }
    }

    private static long asLong(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof String) {
            String s = (String) o;
            int dash = s.indexOf('-');
            try {
                return Long.parseLong(dash > 0 ? s.substring(0, dash) : s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public long getLastSequenceNumber() {
        // Reads the store's update_seq, where a string such as "12-abc" gives 12 through asLong.
        // Couchbase Lite returns its own local last sequence, and neither matches the numbers
        // register hands out.
        return asLong(info().get("update_seq"));
    }

    public int getDocumentCount() {
        return (int) asLong(info().get("doc_count"));
    }

    public long getStartTime() {
        return startTime;
    }

    public String publicUUID() {
        Object uuid = info().get("db_uuid");
        if (uuid == null) {
            // With no db_uuid from the store, the UUID lives in a local document that this stub
            // writes, unlike Couchbase Lite, which keeps it in its own database.
            RevisionInternal rev = getLocalDocument("_local/stand-in-uuid", null);
            if (rev == null) {
                replaceUUIDs();
                rev = getLocalDocument("_local/stand-in-uuid", null);
            }
            uuid = rev == null ? null : rev.getProperties().get("uuid");
        }
        return uuid == null ? null : uuid.toString();
    }

    public void replaceUUIDs() {
        // Only this one UUID is replaced, whereas Couchbase Lite replaces both its public and
        // private UUIDs.
        RevisionInternal old = getLocalDocument("_local/stand-in-uuid", null);
        Map<String, Object> props = new HashMap<>();
        props.put("uuid", Misc.TDCreateUUID().replace("-", ""));
        RevisionInternal rev = new RevisionInternal("_local/stand-in-uuid", null, false, this);
        rev.setBody(new Body(props));
        try {
            putLocalRevision(rev, old == null ? null : old.getRevId());
        } catch (CouchbaseLiteException e) {
            throw new IllegalStateException("Unable to replace UUIDs of " + name, e);
        }
    }

    public long totalDataSize() {
        // The size comes from the store's database info (sizes.file, else disk_size) rather than
        // from local files as in Couchbase Lite.
        Map<String, Object> info = info();
        Object sizes = info.get("sizes");
        if (sizes instanceof Map) {
            return asLong(((Map<?, ?>) sizes).get("file"));
        }
        return asLong(info.get("disk_size"));
    }

    public String getPath() {
        // Gives the store URL of the database, where Couchbase Lite gives a path on local storage.
        return store().url(name).build().toString();
    }

    /** Deletes the database on the store. */
    public void delete() {
        stopWatching();
        try {
            StoreClient.Result r = store().json("DELETE", store().url(name).build(), null);
            if (!r.ok() && r.status != 404) {
                throw new IllegalStateException("Unable to delete " + name + ": " + r.error());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to delete " + name, e);
        }
        manager.forgetDatabase(this);
    }

    /**
     * Sequences come from a per-object counter that starts at 1, not from the database's own
     * sequence numbers as in Couchbase Lite, so they begin again with each Database instance.
     */
    synchronized long register(RevisionInternal rev) {
        long seq = nextSequence++;
        rev.setSequence(seq);
        sequences.put(seq, rev);
        return seq;
    }

    private RevisionInternal revisionFrom(Map<String, Object> props) {
        String id = (String) props.get("_id");
        String rev = (String) props.get("_rev");
        boolean deleted = Boolean.TRUE.equals(props.get("_deleted"));
        RevisionInternal revision = new RevisionInternal(id, rev, deleted, this);
        revision.setBody(new Body(props));
        register(revision);
        return revision;
    }

    /**
     * The winning revision (or the given one), or null if there is none. Attachments are always
     * described (name, type, digest, length); their content is read when asked for, so
     * TDIncludeAttachments needs nothing more.
     */
    public RevisionInternal getDocumentWithIDAndRev(String id, String rev, EnumSet<TDContentOptions> contentOptions) {
        // contentOptions is ignored, so TDNoBody still returns the body and TDIncludeRevs or
        // TDIncludeConflicts add nothing, while Couchbase Lite applies these options.
        HttpUrl.Builder url = store().url(name, id);
        if (rev != null) {
            url.addQueryParameter("rev", rev);
        }
        try {
            StoreClient.Result r = store().json("GET", url.build(), null);
            return r.ok() && r.map() != null ? revisionFrom(r.map()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Stores a revision as the child of prevRevId (null for a new document). A stale prevRevId
     * fails with status 409 unless allowConflict is set, when the revision is added beside it.
     */
    public RevisionInternal putRevision(RevisionInternal revision, String prevRevId, boolean allowConflict) throws CouchbaseLiteException {
        Map<String, Object> props = revision.getProperties();
        props.put("_id", revision.getDocId());
        if (prevRevId != null) {
            props.put("_rev", prevRevId);
        } else {
            props.remove("_rev");
        }
        if (revision.isDeleted()) {
            props.put("_deleted", true);
        }
        StoreClient.Result r;
        try {
            r = store().json("PUT", store().url(name, revision.getDocId()).build(), props);
            if (r.status == 409 && allowConflict) {
                r = store().json("PUT", store().url(name, revision.getDocId()).addQueryParameter("new_edits", "false").build(), props);
            }
        } catch (IOException e) {
            throw new CouchbaseLiteException(e, 503);
        }
        if (!r.ok()) {
            throw new CouchbaseLiteException("Unable to put " + revision.getDocId() + ": " + r.error(), r.status);
        }
        String newRev = (String) r.map().get("rev");
        props.put("_rev", newRev);
        RevisionInternal result = new RevisionInternal(revision.getDocId(), newRev, revision.isDeleted(), this);
        result.setBody(new Body(props));
        register(result);
        return result;
    }

    /** Stores a non-replicated document (id "_local/..."). */
    public RevisionInternal putLocalRevision(RevisionInternal revision, String prevRevId) throws CouchbaseLiteException {
        Map<String, Object> props = revision.getProperties();
        if (prevRevId != null) {
            props.put("_rev", prevRevId);
        } else {
            props.remove("_rev");
        }
        String id = revision.getDocId();
        StoreClient.Result r;
        try {
            if (revision.isDeleted()) {
                r = store().json("DELETE", store().url(name, id).addQueryParameter("rev", prevRevId).build(), null);
            } else {
                r = store().json("PUT", store().url(name, id).build(), props);
            }
        } catch (IOException e) {
            throw new CouchbaseLiteException(e, 503);
        }
        if (!r.ok()) {
            throw new CouchbaseLiteException("Unable to put " + id + ": " + r.error(), r.status);
        }
        String newRev = (String) r.map().get("rev");
        props.put("_rev", newRev);
        RevisionInternal result = new RevisionInternal(id, newRev, revision.isDeleted(), this);
        result.setBody(new Body(props));
        return result;
    }

    public RevisionInternal getLocalDocument(String id, String rev) {
        if (!id.startsWith("_local/")) {
            id = "_local/" + id;
        }
        HttpUrl.Builder url = store().url(name, id);
        if (rev != null) {
            url.addQueryParameter("rev", rev);
        }
        try {
            StoreClient.Result r = store().json("GET", url.build(), null);
            return r.ok() && r.map() != null ? revisionFrom(r.map()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The named attachment of a revision returned by this database. */
    @SuppressWarnings("unchecked")
    public Attachment getAttachmentForSequence(long sequence, String filename) throws CouchbaseLiteException {
        RevisionInternal rev;
        synchronized (this) {
            // Only the last 500 revisions this object returned can be found, and older sequences
            // fail with 404, whereas Couchbase Lite looks any sequence up in its stored history.
            rev = sequences.get(sequence);
        }
        if (rev == null) {
            throw new CouchbaseLiteException("Unknown sequence " + sequence, 404);
        }
        Object atts = rev.getProperties().get("_attachments");
        Object meta = atts instanceof Map ? ((Map<String, Object>) atts).get(filename) : null;
        if (!(meta instanceof Map)) {
            throw new CouchbaseLiteException("No attachment " + filename + " in " + rev.getDocId(), 404);
        }
        return new Attachment(this, rev.getDocId(), rev.getRevId(), filename, (Map<String, Object>) meta);
    }

    public Document getDocument(String documentId) {
        // Each call builds a new Document, whereas Couchbase Lite returns the same cached instance
        // for an ID.
        return new Document(this, documentId);
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
        startWatching();
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
        if (changeListeners.isEmpty()) {
            stopWatching();
        }
    }

    private synchronized void startWatching() {
        if (changesWatcher != null) {
            return;
        }
        final Object since = info().get("update_seq");
        changesWatcher = new Thread(new Runnable() {
            @Override
            public void run() {
                watchChanges(since == null ? "now" : since.toString());
            }
        }, "cbl-changes-" + name);
        changesWatcher.setDaemon(true);
        changesWatcher.start();
    }

    synchronized void stopWatching() {
        if (changesWatcher != null) {
            changesWatcher.interrupt();
            changesWatcher = null;
        }
    }

    /** Long-polls the store's _changes feed and hands each batch to the listeners. */
    @SuppressWarnings("unchecked")
    private void watchChanges(String since) {
        Thread me = Thread.currentThread();
        while (changesWatcher == me && !me.isInterrupted()) {
            try {
                HttpUrl url = store().url(name, "_changes")
                        .addQueryParameter("feed", "longpoll")
                        .addQueryParameter("since", since)
                        .addQueryParameter("include_docs", "true")
                        .addQueryParameter("timeout", "10000")
                        .build();
                StoreClient.Result r = store().json("GET", url, null);
                if (!r.ok() || r.map() == null) {
                    Thread.sleep(1000);
                    continue;
                }
                Object last = r.map().get("last_seq");
                if (last != null) {
                    since = last.toString();
                }
                List<DocumentChange> changes = new ArrayList<>();
                for (Object o : (List<Object>) r.map().get("results")) {
                    Map<String, Object> row = (Map<String, Object>) o;
                    Map<String, Object> doc = (Map<String, Object>) row.get("doc");
                    String id = (String) row.get("id");
                    List<Object> revs = (List<Object>) row.get("changes");
                    String rev = revs == null || revs.isEmpty() ? null : (String) ((Map<String, Object>) revs.get(0)).get("rev");
                    RevisionInternal added = new RevisionInternal(id, rev, Boolean.TRUE.equals(row.get("deleted")), this);
                    added.setBody(new Body(doc != null ? doc : new HashMap<String, Object>()));
                    changes.add(new DocumentChange(added));
                }
                if (!changes.isEmpty() && changesWatcher == me) {
                    ChangeEvent event = new ChangeEvent(this, changes);
                    for (ChangeListener listener : changeListeners) {
                        try {
                            listener.changed(event);
                        } catch (Exception e) {
                            Manager.log("Change listener of " + name + " failed", e);
                        }
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Database[" + name + "]";
    }
}
