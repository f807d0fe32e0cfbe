/*
 * Declares the repository the edit presenter uses: nullable reads of lock settings and stored user
 * lock data, a save that reports completion through SaveLockDataCallback, and refreshData to drop
 * cached values.
 */
package com.prirero.android.lock.event.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public interface LockDataRepository {

	interface SaveLockDataCallback {

		void onLockDataSaved();
	}

	@Nullable
	LockProperties getSettings();

	@Nullable
	LockData getUserData();

	void saveUserData(@NonNull LockData lockData, @NonNull SaveLockDataCallback saveLockDataCallback);

	void refreshData();
}
