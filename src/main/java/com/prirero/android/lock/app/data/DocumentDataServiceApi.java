/*
 * Source of the MeDoc document, delivered asynchronously through a single-method callback.
 */
package com.prirero.android.lock.app.data;

import com.prirero.android.models.MeDoc;

public interface DocumentDataServiceApi {


    void getMeDocumentData(DocumentDataServiceCallback<MeDoc> lockDataServiceCallback);

    interface DocumentDataServiceCallback<T> {

        void onLoaded(T document);
    }
}
