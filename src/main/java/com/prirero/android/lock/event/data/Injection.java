/*
 * Builds the lock repository for the edit screen, backed by EventLockDataServiceApiImpl.
 */
package com.prirero.android.lock.event.data;

public class Injection {

	public static LockDataRepository provideLockDataRepository() {
		return LockDataRepositories.getInSettingsDocEventLockInstance(new EventLockDataServiceApiImpl());
	}
}
