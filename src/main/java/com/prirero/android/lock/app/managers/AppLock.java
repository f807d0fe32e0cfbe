/*
 * Declares the app-lock contract on top of PrireRoLock. It covers initialization, loading lock
 * properties asynchronously through a repository callback, resetting the lock code from a reset
 * intent, and registering a listener for dismissal of the set-lock screen. The nested LockListener
 * receives dismissals of the set-lock and lock screens for a given activity.
 */
package com.prirero.android.lock.app.managers;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.intents.ResetAppLockIntent;
import com.prirero.android.lock.PrireRoLock;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.data.LockProperties;

public interface AppLock extends PrireRoLock {

    void init();

    void registerSetLockDismissedListener(@NonNull SetLockDismissedListener listener);

    void resetLockCode(@NonNull ResetAppLockIntent intent, @NonNull FragmentManager fragmentManager);

    void loadLockProperties(@NonNull AppLockDataRepository.LoadLockPropertiesCallback lockCallback);

    @NonNull
    LockProperties getProperties();

    interface SetLockDismissedListener {
        void onSetLockDismissed();
    }

    interface LockListener {
        void onSetLockDismissed(@NonNull PrireRoActivity prireRoActivity);

        void onLockDismissed(@NonNull PrireRoActivity prireRoActivity);
    }
}
