// Stand-in for Couchbase Lite 1.x (not served): called members only.
package com.couchbase.lite.replicator;

import com.couchbase.lite.Database;
import com.couchbase.lite.support.HttpClientFactory;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A pull replication object made directly rather than by the Manager. It has no store to run on, so
 * it is never started: it reports STOPPED with no changes.
 */
public class Puller extends Replication {

    public Puller(Database db, URL remote, String filterName, ScheduledExecutorService workExecutor,
                  boolean continuous, boolean createTarget, boolean bulkGet, int batchSize,
                  HttpClientFactory clientFactory, Map<String, Object> requestHeaders) {
        // The executor and client factory are ignored here; Couchbase Lite's Puller uses both.
        super(null, properties(db, remote, filterName, continuous, bulkGet, batchSize), true);
        setHeaders(requestHeaders);
    }

    private static Map<String, Object> properties(Database db, URL remote, String filterName, boolean continuous, boolean bulkGet, int batchSize) {
        Map<String, Object> p = new HashMap<>();
        p.put("source", String.valueOf(remote));
        p.put("target", db == null ? null : db.getName());
        p.put("filter", filterName);
        p.put("continuous", continuous);
        p.put("bulk_get", bulkGet);
        p.put("batch_size", batchSize);
        return p;
    }
}
