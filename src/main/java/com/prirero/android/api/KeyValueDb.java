/*
 * Reads and writes serializable documents in one SnappyDB store that is shared by every instance
 * and opened once when the class loads. Each instance scopes its keys with its own prefix followed
 * by a colon. Store errors are rethrown as KeyValueDbException, which is an IOException.
 */
package com.prirero.android.api;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.prirero.android.PrireRoApplication;

import java.io.IOException;
import java.io.Serializable;

import java8.util.J8Arrays;

import timber.log.Timber;

public class KeyValueDb {

    static DB snappyDb;

    static {
        try {
            // Opening errors and native link errors are only logged, so loading the class itself
            // does not fail.
            snappyDb = DBFactory.open(PrireRoApplication.getInstance(), "com.prirero.tta");
        } catch (SnappydbException e) {
            Timber.e("Unable to open key value db", e);
        } catch (UnsatisfiedLinkError ule) {
            Timber.e("Unable to link to library", ule);
        }
    }

    private final String dbNamePrefix;

    public KeyValueDb(String dbNamePrefix) {
        // A prefix of "events" gives stored keys such as "events:abc".
        this.dbNamePrefix = dbNamePrefix + ":";
    }

    public String get(String docId) throws KeyValueDbException {
        try {
            return snappyDb.get(dbNamePrefix + docId);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public <T extends Serializable> T get(String docId, Class<T> clazz) throws KeyValueDbException {
        try {
            return snappyDb.get(dbNamePrefix + docId, clazz);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public void put(String docId, Serializable document) throws KeyValueDbException {
        try {
            snappyDb.put(dbNamePrefix + docId, document);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public void deleteAll() throws KeyValueDbException {
        try {
            // findKeys returns the full stored keys that start with this instance's prefix. Each
            // key is then deleted in parallel, and a failure only logs that key, so the other
            // deletions still run.
            String[] keys = snappyDb.findKeys(dbNamePrefix);
            J8Arrays.stream(keys)
                    .parallel()
                    .forEach(this::removeSilent);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public void remove(String key) throws KeyValueDbException {
        try {
            // Unlike get and put, remove uses the key exactly as given, with no prefix added;
            // deleteAll relies on this when it passes full keys.
            snappyDb.del(key);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    private void removeSilent(String key) {
        try {
            remove(key);
        } catch (KeyValueDbException e) {
            Timber.e("Unable to remove doc: " + key, e);
        }
    }

    public static class KeyValueDbException extends IOException {
        public KeyValueDbException(Throwable cause) {
            super(cause);
        }
    }
}
