package com.prirero.android.lock;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.prirero.android.lock.data.LockCommand;

/**
 * Class responsible for managing the lock and locking the content.
 */
public interface PrireRoLock {

    /**
     * Action names tied to the lock being shown or removed; senders and receivers must use these
     * exact strings.
     */
    String LOCK_SHOWN_ACTION = "LOCK_SHOWN";
    String LOCK_REMOVED_ACTION = "LOCK_REMOVED";


    /**
     * Is the application and it's content secured (lock available but can be turned off).
     *
     * @return {@code true} if the application is secured (requires a verification of lock)
     */
    boolean isLockSet();

    /**
     * Is the application secured (the lock is set and enabled ).
     *
     * @return {@code true} if the application is secured (requires a verification of lock)
     */
    boolean isLockEnabled();

    /**
     * Visibility is checked against the given fragment manager, so the answer depends on which
     * manager is passed.
     */
    boolean isLockVisible(@NonNull FragmentManager fragmentManager);

    /**
     * Hands a lock command to the lock, which may act on it through the given fragment manager.
     */
    void fetchLockCommand(@NonNull LockCommand lockCommand, @NonNull FragmentManager fragmentManager);
}
