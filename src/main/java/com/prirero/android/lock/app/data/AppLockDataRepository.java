/*
 * Contract for a repository that delivers lock properties through a callback and reads and saves
 * the user's lock data. refreshData lets callers drop any cached settings so that the next
 * getSettings call reloads them.
 */
package com.prirero.android.lock.app.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public interface AppLockDataRepository {

    void getSettings(LoadLockPropertiesCallback callback);

    @Nullable
    LockData getUserData();

    /**
     * Used to force {@link #getSettings(LoadLockPropertiesCallback)} to refresh the settings.
     */
    void refreshData();

    void saveUserData(@NonNull LockData lockData, @NonNull SaveLockDataCallback saveLockDataCallback);

    interface SaveLockDataCallback {
        void onLockDataSaved();
    }

    interface LoadLockPropertiesCallback {
        void onPropertiesLoaded(LockProperties lockProperties);
    }
}
