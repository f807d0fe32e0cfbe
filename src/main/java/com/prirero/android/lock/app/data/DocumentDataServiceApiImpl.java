/*
 * Loads the MeDoc on a background task through the synchronous getter and passes the result on.
 * The callback is invoked only from onSuccess, because this task overrides no error handler.
 */
package com.prirero.android.lock.app.data;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.MeDoc;

public class DocumentDataServiceApiImpl implements DocumentDataServiceApi {

    @Override
    public void getMeDocumentData(final DocumentDataServiceCallback<MeDoc> lockDataServiceCallback) {

        AsyncTask<Void, Void, MeDoc> loadMeDocTask = new AsyncTask<Void, Void, MeDoc>() {

            @Override
            protected MeDoc doInBackground(final Void... params) throws Exception {
                return MeDoc.getMeDocSync();
            }

            @Override
            protected void onSuccess(final MeDoc meDoc) {
                lockDataServiceCallback.onLoaded(meDoc);
            }
        };

        loadMeDocTask.execute();
    }
}
