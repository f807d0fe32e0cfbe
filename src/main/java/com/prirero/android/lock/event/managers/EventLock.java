/*
 * Adds to the shared lock operations a way to reset the event lock code from a reset intent.
 */
package com.prirero.android.lock.event.managers;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.prirero.android.intents.ResetEventLockIntent;
import com.prirero.android.lock.PrireRoLock;

interface EventLock extends PrireRoLock {
    void resetLockCode(@NonNull ResetEventLockIntent resetEventLockIntent, @NonNull FragmentManager fragmentManager);
}
