/*
 * Decides, on activity lifecycle events, whether to show the lock screen, based on how long the
 * app stayed in the background. A stop saves a time label. The next start loads lock properties,
 * consumes the label, and asks AppLockManager to show the lock when the elapsed time exceeds the
 * expiration minutes or when no label exists before the first check. An OK or canceled activity
 * result makes the next start skip the check, and the following stop clears that skip. A
 * multi-window change runs the check every time.
 */
package com.prirero.android.lock.app.handler;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockProperties;

public class AppLockHandler implements AppLockCallback {

    private static final String TIME_HELPER_LABEL = "appLockTime";
    private static final int TIME_HELPER_LABEL_NOT_FOUND = -1;
    private static final int MILLIS_PER_MINUTE = 60 * 1000;

    /**
     * Set by an OK or canceled activity result so the start that follows it does not re-lock;
     * onActivityStopped resets it.
     */
    private boolean isOnActivityResult;

    /**
     * Set after the first lock check, so that a missing label later on is not treated as expired.
     */
    private boolean isLockChecked;

    private AppLockHandler() {}

    public static AppLockHandler getInstance() {
        return SingletoneHelper.INSTANCE;
    }

    @Override
    public void onActivityStarted(@NonNull FragmentManager fragmentManager) {
        Preconditions.checkNotNull(fragmentManager, "FragmentManager cannot be NULL!");
        // Skips the check once after an activity result; the flag stays set until the next stop,
        // so every start before then is skipped.
        if (!isOnActivityResult)
            fetchShowLockCommand(fragmentManager);
    }

    @Override
    public void onActivityStopped() {
        TimeHelper.saveTimeLabel(TIME_HELPER_LABEL);
        isOnActivityResult = false;
    }

    @Override
    public void onMultiWindowModeChanged(@NonNull FragmentManager fragmentManager) {
        Preconditions.checkNotNull(fragmentManager, "FragmentManager cannot be NULL!");
        fetchShowLockCommand(fragmentManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        // Other codes, such as RESULT_FIRST_USER, leave the flag as it is, so the next start still
        // checks.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)
            isOnActivityResult = true;
    }

    private void fetchShowLockCommand(FragmentManager fragmentManager) {
        AppLockManager appLockManager = AppLockManager.getInstance();
        appLockManager.loadLockProperties(new AppLockDataRepository.LoadLockPropertiesCallback() {
            @Override
            public void onPropertiesLoaded(LockProperties lockProperties) {
                // do not show Lock when it's disabled
                if (appLockManager.isLockEnabled() && appLockManager.isLockSet()) {
                    // Removing the label consumes it, so a second start without an intervening
                    // stop finds no label; with isLockChecked already true, it does not lock.
                    long millisecInBackground = TimeHelper.removeTimeLabel(TIME_HELPER_LABEL);
                    // A missing label counts as expired only before the first check, so the lock shows
                    // on the first start. The
                    // expiration time is in minutes; for example 5 minutes is 300000 ms.
                    if ((millisecInBackground == TIME_HELPER_LABEL_NOT_FOUND && !isLockChecked)
                            || millisecInBackground > appLockManager.getProperties().getExpirationTime() * MILLIS_PER_MINUTE) {
                        appLockManager.fetchLockCommand(LockCommand.SHOW_LOCK, fragmentManager);
                    }
                }
                // Set even when the lock is disabled or unset, so later missing labels never count
                // as expired.
                isLockChecked = true;
            }
        });
    }

    /**
     * Holder class is initialized on the first getInstance call, which creates the single instance
     * lazily.
     */
    private static class SingletoneHelper {
        private static final AppLockHandler INSTANCE = new AppLockHandler();
    }
}
