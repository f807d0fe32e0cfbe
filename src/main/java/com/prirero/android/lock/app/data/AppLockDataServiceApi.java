/*
 * Lower-level source behind the lock repository. It gives a synchronous read of stored lock data
 * and callback-based loading of settings and saving of data, both through one generic callback
 * type.
 */
package com.prirero.android.lock.app.data;

import android.support.annotation.Nullable;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public interface AppLockDataServiceApi {

    @Nullable
    LockData getLockData();

    void getLockSettingsData(LockDataServiceCallback<LockProperties> callback);

    void saveLockData(LockData lockData, LockDataServiceCallback<LockData> saveLockDataCallback);

    interface LockDataServiceCallback<T> {

        void onLoaded(T lockProperties);

        void onSaved();
    }
}
