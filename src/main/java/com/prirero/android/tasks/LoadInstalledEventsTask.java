/*
 * Reads the user's MeDoc synchronously on the background thread and returns the values of its
 * events map. If the local database read fails, it logs the error and returns null.
 */
package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import java.util.Collection;

import timber.log.Timber;

public class LoadInstalledEventsTask extends AsyncTask<Object, Void, Collection<PrireRoEvent>>{
    @Override
    protected Collection<PrireRoEvent> doInBackground(Object... params) {
        try {
            MeDoc me = MeDoc.getMeDocSync();
            return me.getEvents().values();
        } catch (LocalDbTask.LocalDbException e) {
            Timber.e(e);
            // On failure callers get null, not an empty collection.
            return null;
        }
    }
}
