package com.prirero.android.lock.app.data;

import com.prirero.android.models.MeDoc;

/**
 * Caches the MeDoc and hands it out through a callback.
 */
public interface DocumentRepository {

    void getMeDocument(LoadMeDocumentCallback loadMeDocumentCallback);

    /**
     * Used to force {@link #getMeDocument(LoadMeDocumentCallback)} to reload the document.
     */
    void refreshData();

    interface LoadMeDocumentCallback {
        void onMeDocumentLoaded(MeDoc meDoc);
    }
}
