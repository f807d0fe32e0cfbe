/*
 * Wraps another RxDatabase and passes each document fetch it makes through RxCache's activation
 * readCacheIfFail transformer, keyed by the document id.
 */
package com.prirero.android.api;

import com.prirero.android.functions.RxCache;

import io.reactivex.Single;

public class CacheIfErrorRxDatabase implements RxDatabase {
    private final RxDatabase adapteeRemoteRxDb;

    public CacheIfErrorRxDatabase(RxDatabase adapteeRemoteRxDb) {
        this.adapteeRemoteRxDb = adapteeRemoteRxDb;
    }

    @Override
    public <T> Single<T> getR(Class<T> klass, String docId) {
        return adapteeRemoteRxDb.getR(klass, docId)
                .compose(RxCache.Activation.readCacheIfFail(docId));
    }

}
