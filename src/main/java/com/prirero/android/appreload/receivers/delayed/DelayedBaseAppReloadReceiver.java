/*
 * Tracks the time of the last update and schedules one delayed callback per window through a
 * lazily created handler. Subclasses check shouldDelayUpdate, call markUpdateAsDone after each
 * delivery and call issueUpdateDelay when deferring.
 */
package com.prirero.android.appreload.receivers.delayed;

import android.os.Handler;
import android.os.SystemClock;

import com.prirero.android.appreload.BaseAppReloadReceiver;

public abstract class DelayedBaseAppReloadReceiver extends BaseAppReloadReceiver implements UpdateDelayIssuer {

    private long lastUpdateTime;
    private Handler delayHandler;

    @Override
    public void issueUpdateDelay() {
        if (!getDelayHandler().hasMessages(DelayedUpdateHandler.DELAY_UPDATE)) {
            getDelayHandler().sendEmptyMessageDelayed(DelayedUpdateHandler.DELAY_UPDATE, getDelayFromNow());
        }
    }

    protected boolean shouldDelayUpdate() {
        return SystemClock.uptimeMillis() <= getEndOfDelayInterval();
    }

    protected void markUpdateAsDone() {
        lastUpdateTime = SystemClock.uptimeMillis();
    }

    /**
     * With the last update at 10000 ms and a 5000 ms delay, this gives 5000 when now is 10000, and
     * 0 once now passes 15000.
     */
    private long getDelayFromNow() {
        final long now = SystemClock.uptimeMillis();
        return Math.max(getEndOfDelayInterval(), now) - now;
    }

    private long getEndOfDelayInterval() {
        return lastUpdateTime + DelayedUpdateHandler.UI_UPDATING_DELAY;
    }

    private Handler getDelayHandler() {
        if (delayHandler == null) {
            delayHandler = new DelayedUpdateHandler(this);
        }

        return delayHandler;
    }
}
