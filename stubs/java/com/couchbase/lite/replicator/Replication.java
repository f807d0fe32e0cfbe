// Stand-in for Couchbase Lite 1.x (not served): called members only. The store runs each pass of the
// replication (its POST /_replicate), so the documents travel between the store and the remote
// server directly; a continuous replication repeats its passes until stopped.
package com.couchbase.lite.replicator;

import com.couchbase.lite.Manager;
import com.couchbase.lite.internal.StoreClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Replication {

    public enum ReplicationStatus {
        REPLICATION_STOPPED, REPLICATION_OFFLINE, REPLICATION_IDLE, REPLICATION_ACTIVE
    }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final Replication source;

        ChangeEvent(Replication source) {
            this.source = source;
        }

        public Replication getSource() {
            return source;
        }
    }

    /**
     * A continuous replication here repeats a whole store-run pass after this pause (system
     * property cbl.continuous.pause.ms, default 3000), whereas the library follows the remote
     * changes feed as changes arrive.
     */
    static final long CONTINUOUS_PAUSE_MS = Long.getLong("cbl.continuous.pause.ms", 3000L);

    private final Manager manager;
    private final Map<String, Object> properties;
    private final boolean pull;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private Map<String, Object> headers = new HashMap<>();
    private volatile ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;
    private volatile Throwable lastError;
    private volatile int changesCount;
    private volatile int completedChangesCount;
    private volatile boolean running;
    private volatile Thread worker;

    public Replication(Manager manager, Map<String, Object> properties, boolean pull) {
        this.manager = manager;
        this.properties = properties == null ? new HashMap<String, Object>() : new HashMap<>(properties);
        this.pull = pull;
    }

    public boolean isPull() {
        return pull;
    }

    public boolean isContinuous() {
        Object c = properties.get("continuous");
        return Boolean.TRUE.equals(c) || "true".equals(String.valueOf(c));
    }

    public String getReplicationID() {
        Object id = properties.get("_replication_id");
        return id == null ? null : id.toString();
    }

    public boolean isUsingBulkGet() {
        Object b = properties.get("bulk_get");
        return Boolean.TRUE.equals(b) || "true".equals(String.valueOf(b));
    }

    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers == null ? new HashMap<String, Object>() : new HashMap<>(headers);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public boolean isRunning() {
        return running;
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    public Throwable getLastError() {
        return lastError;
    }

    public int getChangesCount() {
        return changesCount;
    }

    public int getCompletedChangesCount() {
        return completedChangesCount;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        if (manager == null) {
            throw new IllegalStateException("This replication can't be started");
        }
        running = true;
        lastError = null;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                runPasses();
            }
        }, "cbl-replication-" + getReplicationID());
        t.setDaemon(true);
        worker = t;
        setStatus(ReplicationStatus.REPLICATION_ACTIVE);
        t.start();
    }

    public synchronized void stop() {
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
        }
        // The status becomes STOPPED and listeners hear of it before this method returns; in the
        // library a stop is carried out asynchronously and STOPPED is reported later.
        if (running) {
            running = false;
            setStatus(ReplicationStatus.REPLICATION_STOPPED);
        }
    }

    private void setStatus(ReplicationStatus newStatus) {
        status = newStatus;
        notifyListeners();
    }

    private void notifyListeners() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : listeners) {
            try {
                l.changed(event);
            } catch (RuntimeException e) {
                System.err.println("CBLite: replication listener failed: " + e);
            }
        }
    }

    private void runPasses() {
        Thread me = Thread.currentThread();
        do {
            int before = completedChangesCount;
            Throwable errorBefore = lastError;
            try {
                Map<String, Object> result = runPass();
                // Both counts grow by the same amount, and only once a pass ends, so the completed
                // count never trails the total here, unlike the library, which raises the total as
                // changes are found and the completed count as each is done.
                int done = Math.max(toInt(result.get("docs_read")), toInt(result.get("docs_written")));
                changesCount += done;
                completedChangesCount += done;
                lastError = null;
            } catch (IOException | RuntimeException e) {
                if (worker != me) {
                    return;
                }
                lastError = e;
            }
            if (worker != me) {
                return;
            }
            if (!isContinuous()) {
                synchronized (this) {
                    if (worker == me) {
                        worker = null;
                        running = false;
                    }
                }
                setStatus(ReplicationStatus.REPLICATION_STOPPED);
                return;
            }
            // A continuous replication waits between passes; it reports only what changed.
            ReplicationStatus next = lastError == null ? ReplicationStatus.REPLICATION_IDLE : ReplicationStatus.REPLICATION_OFFLINE;
            if (next != status || before != completedChangesCount || (errorBefore == null) != (lastError == null)) {
                setStatus(next);
            }
            try {
                Thread.sleep(CONTINUOUS_PAUSE_MS);
            } catch (InterruptedException e) {
                return;
            }
        } while (worker == me);
    }

    private static int toInt(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    private Object endpoint(String name) {
        if (name.startsWith("http://") || name.startsWith("https://")) {
            Map<String, Object> remote = new HashMap<>();
            remote.put("url", name);
            remote.put("headers", headers);
            return remote;
        }
        return name;
    }

    /** One pass of the replication, run by the store; returns its answer. */
    private Map<String, Object> runPass() throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("source", endpoint(String.valueOf(properties.get("source"))));
        body.put("target", endpoint(String.valueOf(properties.get("target"))));
        // bulk_get and _replication_id are not sent to the store, so isUsingBulkGet only echoes
        // the property and has no effect on how documents are fetched, unlike in the library.
        for (String key : new String[]{"filter", "query_params", "doc_ids", "batch_size"}) {
            if (properties.get(key) != null) {
                body.put(key, properties.get(key));
            }
        }
        StoreClient store = manager.store();
        StoreClient.Result r = store.json("POST", store.getBase().newBuilder().addPathSegment("_replicate").build(), body);
        if (!r.ok() || r.map() == null) {
            throw new IOException("Replication " + getReplicationID() + " failed: " + r.status + " " + r.error());
        }
        return r.map();
    }

    @Override
    public String toString() {
        return "Replication[" + getReplicationID() + ", " + properties.get("source") + " -> " + properties.get("target") + "]";
    }
}
