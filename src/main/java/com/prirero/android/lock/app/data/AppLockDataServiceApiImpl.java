/*
 * Supplies lock data from two places. Lock settings are parsed as JSON from a bundled asset file
 * on a background task, and the user's lock data is kept as one string in the default shared
 * preferences. getLockData splits that string on ';' into a text field and a boolean flag.
 * saveLockData writes the object's string form back under the same key and then calls onSaved.
 */
package com.prirero.android.lock.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.InputStream;

import timber.log.Timber;

class AppLockDataServiceApiImpl implements AppLockDataServiceApi {

    private static final String APPLOCK_USER_DATA = "appLockUserData";
    private static final String APP_LOCK_JSON_FILE = "app_lock.json";
    private static final String DEFAULT_LOCK_DATA = "";

    @Override
    public void getLockSettingsData(final LockDataServiceCallback<LockProperties> callback) {

        SimpleTask simpleTask = new SimpleTask() {
            // Set by doInBackground and handed to the callback from onSuccess.
            LockProperties lockProperties;

            @Override
            protected void doInBackground() throws Exception {

                final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
                final InputStream is = prireRoApplication.getAssets().open(APP_LOCK_JSON_FILE);
                final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                lockProperties = mapper.readValue(is, LockProperties.class);
            }

            @Override
            protected void onSuccess() {
                callback.onLoaded(lockProperties);
            }

            @Override
            protected void onError(final Throwable t) {
                // Failures are only logged and the callback is not invoked, so a caller waiting
                // for onLoaded gets no reply.
                Timber.i(t.getMessage());
            }
        };

        simpleTask.execute();
    }

    @Nullable
    @Override
    public LockData getLockData() {

        final Context appContext = PrireRoApplication.getInstance();
        final String appLockUserData = PreferenceManager.getDefaultSharedPreferences(appContext).getString(APPLOCK_USER_DATA, DEFAULT_LOCK_DATA);

        LockData lockData = null;

        // Returns null when nothing is stored. Otherwise a stored "abc;true" yields
        // LockData("abc", true); Boolean.valueOf gives false for any second field other than a
        // case-insensitive "true".
        if (!appLockUserData.isEmpty()) {
            final String[] strings = appLockUserData.split(";");
            lockData = new LockData(strings[0], Boolean.valueOf(strings[1]));
        }

        return lockData;
    }

    @Override
    public void saveLockData(final LockData lockData, final LockDataServiceCallback<LockData> saveLockDataCallback) {

        final Context appContext = PrireRoApplication.getInstance();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        // apply() writes asynchronously, so onSaved runs once the edit is queued, not once it
        // reaches disk.
        sharedPref.edit().putString(APPLOCK_USER_DATA, lockData.getStringRepresentation()).apply();

        saveLockDataCallback.onSaved();
    }
}
