// Stand-in for the PDF engine's document data store (not served): called members only.
// Keeps the records in memory per store path; copying out is not supported without the engine's file format.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class NativeDocumentDataStore {

    private static final HashMap<String, NativeDocumentDataStore> STORES = new HashMap<>();

    private final HashMap<String, NativeDocumentData> records = new HashMap<>();
    private final HashMap<String, Long> accessed = new HashMap<>();

    private NativeDocumentDataStore() {
    }

    public static synchronized NativeDocumentDataStore create(String path) {
        NativeDocumentDataStore store = STORES.get(path);
        if (store == null) {
            store = new NativeDocumentDataStore();
            STORES.put(path, store);
        }
        return store;
    }

    public synchronized NativeDocumentData get(String documentUid) {
        NativeDocumentData data = records.get(documentUid);
        if (data == null) {
            data = new NativeDocumentData();
            records.put(documentUid, data);
        }
        accessed.put(documentUid, System.currentTimeMillis());
        return data;
    }

    public synchronized long lastUpdated() {
        long last = 0;
        for (NativeDocumentData data : records.values()) last = Math.max(last, data.lastUpdated);
        return last;
    }

    public synchronized ArrayList<NativeDocumentDataUid> getUids() {
        ArrayList<NativeDocumentDataUid> uids = new ArrayList<>();
        for (Map.Entry<String, NativeDocumentData> entry : records.entrySet()) {
            Long lastAccessed = accessed.get(entry.getKey());
            uids.add(new NativeDocumentDataUid(entry.getKey(), lastAccessed != null ? lastAccessed : 0L, entry.getValue().lastUpdated));
        }
        return uids;
    }

    /** Keeps the most recently accessed documents, dropping those not accessed within maxAgeInDays. */
    public synchronized void prune(int maxNumberOfDocuments, int maxAgeInDays) {
        long oldest = System.currentTimeMillis() - maxAgeInDays * 24L * 60L * 60L * 1000L;
        ArrayList<NativeDocumentDataUid> uids = getUids();
        java.util.Collections.sort(uids, new java.util.Comparator<NativeDocumentDataUid>() {
            @Override
            public int compare(NativeDocumentDataUid a, NativeDocumentDataUid b) {
                return Long.compare(b.getLastAccessed(), a.getLastAccessed());
            }
        });
        for (int i = 0; i < uids.size(); i++) {
            if (i >= maxNumberOfDocuments || uids.get(i).getLastAccessed() < oldest) {
                records.remove(uids.get(i).getDocumentUid());
                accessed.remove(uids.get(i).getDocumentUid());
            }
        }
    }

    public synchronized void clearValues(String key) {
        for (NativeDocumentData data : records.values()) data.clearKey(key);
    }

    public synchronized void clear() {
        records.clear();
        accessed.clear();
    }

    public void copyToFile(String path) {
        throw new UnsupportedOperationException("The data store has no file format without the PDF engine.");
    }

    public void copyToSink(NativeDataSink sink) {
        throw new UnsupportedOperationException("The data store has no file format without the PDF engine.");
    }
}
