/*
 * Caches the MeDoc after its first load. getMeDocument returns the cached copy directly or asks
 * the service and stores its result, and refreshData empties the cache so the next call reloads.
 */
package com.prirero.android.lock.app.data;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.models.MeDoc;

public class InCouchDbRepository implements DocumentRepository {

    @NonNull
    private final DocumentDataServiceApi documentDataServiceApi;

    private MeDoc cachedMeDoc;

    public InCouchDbRepository(@NonNull final DocumentDataServiceApi documentDataServiceApi) {
        this.documentDataServiceApi = Preconditions.checkNotNull(documentDataServiceApi);
    }

    @Override
    public void getMeDocument(final LoadMeDocumentCallback loadMeDocumentCallback) {
        if (cachedMeDoc == null) {
            documentDataServiceApi.getMeDocumentData(new DocumentDataServiceApi.DocumentDataServiceCallback<MeDoc>() {

                @Override
                public void onLoaded(final MeDoc meDoc) {
                    cachedMeDoc = meDoc;
                    loadMeDocumentCallback.onMeDocumentLoaded(meDoc);
                }
            });
        } else {
            // Served synchronously from the cache, unlike the asynchronous first load.
            loadMeDocumentCallback.onMeDocumentLoaded(cachedMeDoc);
        }
    }

    @Override
    public void refreshData() {
        cachedMeDoc = null;
    }
}
