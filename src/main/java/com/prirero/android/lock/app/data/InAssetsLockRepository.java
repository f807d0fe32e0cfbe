/*
 * Caches lock settings after their first load and passes reads and saves of user lock data
 * straight to the service. getSettings answers from the cache when it is filled; otherwise it asks
 * the service and stores the result before forwarding it. refreshData clears the cache so the next
 * getSettings reloads. User data is not cached.
 */
package com.prirero.android.lock.app.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public class InAssetsLockRepository implements AppLockDataRepository {

    @NonNull
    private final AppLockDataServiceApi lockDataServiceApi;

    /**
     * Null until the first load delivers a value, and null again after refreshData.
     */
    private LockProperties cachedLockProperties;


    /**
     * Default constructor.
     *
     * @param lockDataServiceApi instance which provides lock related data.
     */
    public InAssetsLockRepository(@NonNull AppLockDataServiceApi lockDataServiceApi) {

        // A null service fails here with a NullPointerException instead of at first use.
        this.lockDataServiceApi = Preconditions.checkNotNull(lockDataServiceApi);
    }

    @Nullable
    @Override
    public void getSettings(final LoadLockPropertiesCallback callback) {

        // Two calls made before the first load completes both miss the cache and start separate
        // loads; the later result overwrites the cached value.
        if (cachedLockProperties == null) {
            lockDataServiceApi.getLockSettingsData(new AppLockDataServiceApi.LockDataServiceCallback<LockProperties>() {

                @Override
                public void onLoaded(final LockProperties lockProperties) {
                    cachedLockProperties = lockProperties;
                    callback.onPropertiesLoaded(lockProperties);
                }

                @Override
                public void onSaved() {

                }
            });
        } else {
            // The cached path calls back synchronously while the load path calls back later, so
            // callers must handle both timings.
            callback.onPropertiesLoaded(cachedLockProperties);
        }
    }

    @Nullable
    @Override
    public LockData getUserData() {

        return lockDataServiceApi.getLockData();
    }

    @Override
    public void saveUserData(@NonNull final LockData lockData, @NonNull final SaveLockDataCallback saveLockDataCallback) {

        // For a save only onSaved matters; onLoaded is left empty.
        lockDataServiceApi.saveLockData(lockData, new AppLockDataServiceApi.LockDataServiceCallback<LockData>() {
            @Override
            public void onLoaded(final LockData lockProperties) {
                // NOP
            }

            @Override
            public void onSaved() {
                saveLockDataCallback.onLockDataSaved();
            }
        });
    }

    @Override
    public void refreshData() {
        cachedLockProperties = null;
    }

}
