/*
 * Calls onReloadTriggered at once outside the delay window. Reloads inside the window fold into
 * one delayed call, and every call restamps the update time.
 */
package com.prirero.android.appreload.receivers.delayed;

import android.content.Intent;

public abstract class SimpleDelayedAppReloadReceiver extends DelayedBaseAppReloadReceiver implements UpdateDelayIssuer {

    @Override
    public void handleReloadIntent(Intent reloadIntent) {
        if (!shouldDelayUpdate()) {
            onReloadTriggered();
            markUpdateAsDone();

        } else {
            issueUpdateDelay();
        }
    }

    @Override
    public void onDelayFinished() {
        onReloadTriggered();
        markUpdateAsDone();
    }

    protected abstract void onReloadTriggered();
}
