/*
 * Fetches a document by id, typed as the given class, as a Single.
 */
package com.prirero.android.api;

import io.reactivex.Single;

public interface RxDatabase {

    <T> Single<T> getR(Class<T> klass, String docId);

}
