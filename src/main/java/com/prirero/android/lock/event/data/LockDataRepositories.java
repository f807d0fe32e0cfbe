/*
 * Static factory for lock repositories that cannot itself be instantiated. Each call rejects a
 * null service and returns a new InDbLockRepository, so callers never share an instance.
 */
package com.prirero.android.lock.event.data;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

public class LockDataRepositories {

	private LockDataRepositories() {
		// Prevent instantiation
	}

	public static synchronized LockDataRepository getInSettingsDocEventLockInstance(@NonNull LockDataServiceApi lockDataServiceApi) {
		Preconditions.checkNotNull(lockDataServiceApi);
		return new InDbLockRepository(lockDataServiceApi);
	}

}
