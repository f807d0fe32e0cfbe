/*
 * Declares the backing service the repository delegates to: it reads lock settings and the
 * possibly null user lock data, and it saves lock data with a completion callback.
 */
package com.prirero.android.lock.event.data;

import android.support.annotation.Nullable;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public interface LockDataServiceApi {

	LockProperties getLockSettingsData();

	@Nullable
	LockData getLockData();

	void saveLockData(LockData lockData, LockDataServiceCallback<LockData> callback);

	interface LockDataServiceCallback<T> {

		void onSaved();
	}
}
