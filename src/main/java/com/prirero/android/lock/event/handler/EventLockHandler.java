package com.prirero.android.lock.event.handler;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.event.managers.EventLockManager;

/**
 * Handler for the Event Lock that triggers the Event Lock logic
 * based on Activity lifecycle events.
 */

public class EventLockHandler implements EventLockCallback {

    /**
     * Set by a returning activity result and cleared on stop, so the lock is not re-shown right
     * after returning from a started activity.
     */
    private boolean isOnActivityResult;

    private EventLockHandler() { }

    public static EventLockHandler getInstance() {
        return SingletoneHelper.INSTANCE;
    }

    @Override
    public void onActivityStopped() {
        isOnActivityResult = false;
    }

    @Override
    public void onLockCommandRequested(@NonNull LockCommand lockCommand, @NonNull FragmentManager fragmentManager) {
        // The flag is not cleared here; it stays set until the next onActivityStopped.
        if(isOnActivityResult){
            // We should skip LockCommand fetching due to activity result is expected
            return;
        }
        EventLockManager.getInstance().fetchLockCommand(lockCommand, fragmentManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        // Any other result code leaves the lock check active.
        if(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED){
            isOnActivityResult = true;
        }
    }

    /**
     * Holder class gives lazy, thread-safe creation of the single instance.
     */
    private static class SingletoneHelper {
        private final static EventLockHandler INSTANCE = new EventLockHandler();
    }
}
