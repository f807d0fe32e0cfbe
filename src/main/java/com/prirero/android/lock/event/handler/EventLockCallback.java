package com.prirero.android.lock.event.handler;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.prirero.android.lock.data.LockCommand;

/**
 * Interface implemented by {@link EventLockHandler}
 * to receive Activity lifecycle events
 * and fetch the {@link LockCommand}.
 */
public interface EventLockCallback {
    /**
     * Clears the pending activity-result state.
     */
    void onActivityStopped();
    /**
     * May be skipped when returning from a started activity.
     */
    void onLockCommandRequested(@NonNull LockCommand lockCommand, @NonNull FragmentManager fragmentManager);
    /**
     * Marks that the next lock command comes from returning from another activity.
     */
    void onActivityResult(int requestCode, int resultCode);
}
