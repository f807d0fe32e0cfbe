// Stand-in for Couchbase Lite 1.x (not served): called members only. The databases live on a
// CouchDB-compatible server on this machine (stubs/server, express-pouchdb), whose address is the
// system property "cbl.store.url" (default http://127.0.0.1:5984) unless given to the constructor.
package com.couchbase.lite;

import com.couchbase.lite.internal.StoreClient;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.support.DbCorruptionHandler;
import com.couchbase.lite.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Manager {

    public static final String VERSION = "1.x (HTTP store stand-in)";
    public static final String STORE_URL_PROPERTY = "cbl.store.url";
    public static final String DEFAULT_STORE_URL = "http://127.0.0.1:5984";

    private static volatile boolean warnLogs = true;
    private static volatile Logger logger;

    private final StoreClient store;
    private DbCorruptionHandler<?> dbCorruptionHandler;
    private final Map<String, Database> databases = new LinkedHashMap<>();

    public Manager() {
        this(System.getProperty(STORE_URL_PROPERTY, DEFAULT_STORE_URL));
    }

    public Manager(String storeUrl) {
        this.store = new StoreClient(storeUrl);
    }

    public static void enableAllWarnLogs() {
        warnLogs = true;
    }

    public static void disableAllLogs() {
        warnLogs = false;
    }

    /** Where warnings of the stand-in go (System.err when none is set). */
    public static void setLogger(Logger l) {
        logger = l;
    }

    static void log(String msg, Throwable t) {
        if (!warnLogs) {
            return;
        }
        Logger l = logger;
        if (l != null) {
            l.w("CBLite", msg, t);
        } else {
            System.err.println("CBLite: " + msg + (t != null ? ": " + t : ""));
        }
    }

    public void setDbCorruptionHandler(DbCorruptionHandler<?> handler) {
        this.dbCorruptionHandler = handler;
    }

    public DbCorruptionHandler<?> getDbCorruptionHandler() {
        return dbCorruptionHandler;
    }

    public StoreClient store() {
        return store;
    }

    public String getStoreUrl() {
        return store.getBase().toString();
    }

    /** Opens the database, creating it if missing; null when the store refuses or can't be reached. */
    public synchronized Database getDatabase(String name) {
        // Failures are only logged and give null here, where Couchbase Lite's getDatabase throws
        // CouchbaseLiteException.
        Database db = databases.get(name);
        if (db != null) {
            return db;
        }
        try {
            StoreClient.Result r = store.json("PUT", store.url(name).build(), null);
            if (!r.ok() && r.status != 412) {
                log("Unable to create database " + name + ": " + r.error(), null);
                return null;
            }
        } catch (IOException e) {
            log("Unable to reach the store for " + name, e);
            return null;
        }
        db = new Database(this, name);
        databases.put(name, db);
        return db;
    }

    /** Opens the database only if it exists; null otherwise. */
    public synchronized Database getExistingDatabase(String name) {
        Database db = databases.get(name);
        if (db != null) {
            return db;
        }
        try {
            StoreClient.Result r = store.json("GET", store.url(name).build(), null);
            if (!r.ok()) {
                return null;
            }
        } catch (IOException e) {
            log("Unable to reach the store for " + name, e);
            return null;
        }
        db = new Database(this, name);
        databases.put(name, db);
        return db;
    }

    /** A handle that can only be used to delete the database; it is not opened or created. */
    public synchronized Database getDatabaseWithoutOpeningForDeletion(String name) {
        Database db = databases.get(name);
        return db != null ? db : new Database(this, name);
    }

    public synchronized Collection<Database> allOpenDatabases() {
        return new ArrayList<>(databases.values());
    }

    public synchronized void forgetDatabase(Database db) {
        db.stopWatching();
        databases.remove(db.getName());
    }

    /**
     * A replication from CouchDB-style properties: source, target (a local name or a URL),
     * continuous, filter, query_params, doc_ids, batch_size, _replication_id, bulk_get.
     */
    public Replication getReplicator(Map<String, Object> properties) throws CouchbaseLiteException {
        Object source = properties.get("source");
        Object target = properties.get("target");
        if (!(source instanceof String) || !(target instanceof String)) {
            throw new CouchbaseLiteException("Replication needs a source and a target", 400);
        }
        boolean pull = isRemote((String) source);
        String localName = (String) (pull ? target : source);
        if (getDatabase(localName) == null) {
            throw new CouchbaseLiteException("No local database " + localName, 404);
        }
        return new Replication(this, properties, pull);
    }

    static boolean isRemote(String name) {
        return name.startsWith("http://") || name.startsWith("https://");
    }

    public synchronized void close() {
        for (Database db : databases.values()) {
            db.stopWatching();
        }
        databases.clear();
    }
}
