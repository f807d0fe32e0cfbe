/*
 * Reads and saves lock data by delegating to the LockDataServiceApi passed in at construction.
 * getSettings returns cachedLockProperties when it is set and otherwise asks the service, and
 * refreshData clears that field. Saves are passed to the service, and the caller's callback fires
 * when the service reports completion.
 */
package com.prirero.android.lock.event.data;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public class InDbLockRepository implements LockDataRepository {

	private LockProperties cachedLockProperties;
	private final LockDataServiceApi lockDataServiceApi;

	public InDbLockRepository(@NonNull LockDataServiceApi lockDataServiceApi) {
		this.lockDataServiceApi = Preconditions.checkNotNull(lockDataServiceApi);
	}

	@Override
	public LockProperties getSettings() {
		// Settings come from the service on each call unless cachedLockProperties is non-null.
		return cachedLockProperties == null ? lockDataServiceApi.getLockSettingsData() : cachedLockProperties;
	}

	@Override
	public LockData getUserData() {
		return lockDataServiceApi.getLockData();
	}

	@Override
	public void saveUserData(@NonNull LockData lockData, @NonNull final SaveLockDataCallback saveLockDataCallback) {

		Preconditions.checkNotNull(lockData);
		lockDataServiceApi.saveLockData(lockData, new LockDataServiceApi.LockDataServiceCallback<LockData>() {
			@Override
			public void onSaved() {
				saveLockDataCallback.onLockDataSaved();
			}
		});
	}

	@Override
	public void refreshData() {
		// The next getSettings call then goes to the service again.
		cachedLockProperties = null;
	}
}
