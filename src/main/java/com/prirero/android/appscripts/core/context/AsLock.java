package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.event.managers.EventLockManager;

/**
 * event.lock: the event lock of the active event for scripts, over EventLockManager (as app.lock is
 * over the app lock).
 */
public class AsLock extends JsAwareObject {

    private static final long serialVersionUID = 2871706470383946415L;

    /**
     * The callback of the last lock(cb); the lock screen triggers it with "wrong_password".
     */
    private static AsPendingFunction wrongPasswordPendingFunction;

    /**
     * The field is static, so every AsLock shares it, and each lock(cb) replaces the previous
     * callback.
     */
    public static AsPendingFunction getWrongPasswordPendingFunction() {
        return wrongPasswordPendingFunction;
    }

    private EventLockManager getLockManager() {
        return EventLockManager.getInstance();
    }

    public boolean isLockEnabled() {
        return getLockManager().isLockEnabled();
    }

    public boolean isLockSet() {
        return getLockManager().isLockSet();
    }

    public boolean isLockScreenShown() {
        FragmentManager fragmentManager = getApp().getJsFragmentManager();
        // Without a fragment manager for scripts, no lock screen can be shown, so this answers
        // false.
        return fragmentManager != null && getLockManager().isLockVisible(fragmentManager);
    }

    /**
     * Shows the screen that sets a new code; the callback gets an error when the lock is not enabled.
     */
    public void setNewLock(@NonNull AsFunction callbackFunction) {
        String error = null;
        if (!isLockEnabled()) {
            error = "Event lock is not enabled!";
        } else {
            // The command is sent only once an activity is visible. The callback below does not
            // wait for it; a null error means the screen was asked for, not that a code was set.
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager ->
                    getLockManager().fetchLockCommand(LockCommand.SHOW_SET_LOCK, currentFragmentManager));
        }
        executeFunctionOnCurrentEventLoop(callbackFunction, error);
    }

    /**
     * Shows the lock screen. The callback gets an error at once when the lock is not enabled or not
     * set; otherwise it is kept and gets "wrong_password" on each wrong code.
     */
    public void lock(@NonNull AsFunction callbackFunction) {
        String error = null;
        if (!isLockEnabled()) {
            error = "Event lock is not enabled!";
        } else if (!isLockSet()) {
            error = "Event lock is not set!";
        }

        if (error != null) {
            executeFunctionOnCurrentEventLoop(callbackFunction, error);
        } else {
            // Stored before the screen is asked for, so the lock screen finds it on the first
            // wrong code. On success this callback only ever gets "wrong_password".
            wrongPasswordPendingFunction = toPendingFunction(callbackFunction);
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager ->
                    getLockManager().fetchLockCommand(LockCommand.SHOW_LOCK, currentFragmentManager));
        }
    }

    /**
     * Attempts left before the lock screen gives up; 0 when the lock is not enabled.
     */
    public int remainingAttempts() {
        return isLockEnabled() ? getLockManager().getNumOfLeftAttempts() : 0;
    }
}
