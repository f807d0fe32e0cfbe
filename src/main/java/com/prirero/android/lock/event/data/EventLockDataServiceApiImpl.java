/*
 * Reads the lock settings and stored lock code for the application's active event, and saves new
 * lock codes asynchronously. Settings come from the active event's settings document, lock data
 * from the cached MeDoc, and saving goes through a freshly loaded MeDoc. Failures when reading
 * lock data or saving are logged rather than thrown.
 */
package com.prirero.android.lock.event.data;

import android.support.annotation.Nullable;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Completable;

public class EventLockDataServiceApiImpl implements LockDataServiceApi {

	private static final String TAG = EventLockDataServiceApiImpl.class.getSimpleName();

	public EventLockDataServiceApiImpl() {
	}

	@Override
	public LockProperties getLockSettingsData() {

		final PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
		// Guava's verifyNotNull throws VerifyException when no event is active, so callers get an
		// exception here instead of a null dereference later.
		Verify.verifyNotNull(activeEvent, "PrireRoEvent is NULL!");

		LockProperties lockProperties = new LockProperties(activeEvent.getSettingsDocument().getEventLockSetting());
		// Reading settings also updates the event's locked flag to match, so every call keeps the
		// event in step with its settings.
		activeEvent.setIsLocked(lockProperties.isLockEnabled());
		return lockProperties;
	}

	@Override
	@Nullable
	public LockData getLockData() {

		LockData lockData = null;

		try {
			PrireRoEvent currentEvent = PrireRoApplication.getInstance().getActiveEvent();
			lockData = MeDoc.getCachedMeDocument().getLockData(currentEvent);
		} catch (LocalDbTask.LocalDbException ldbe) {
			PrireRoLog.e(TAG, ldbe.getMessage());
		}

		return lockData;
	}

	@Override
	public void saveLockData(final LockData lockData, final LockDataServiceCallback<LockData> callback) {

		// The event is captured before subscribing, so the event that was active at call time is
		// the one saved to.
		final PrireRoEvent currentEvent = PrireRoApplication.getInstance().getActiveEvent();
		MeDoc.get().subscribe((MeDoc meDoc) -> {
			final Completable completable = meDoc.storeLockCode(currentEvent, lockData);
			// The callback is only told about success; a failure to load MeDoc or store the code
			// is logged and the callback is never invoked.
			completable.subscribe(callback::onSaved, throwable -> PrireRoLog.e(TAG, throwable.getMessage()));
		}, throwable -> PrireRoLog.e(TAG, throwable.getMessage()));
	}
}
