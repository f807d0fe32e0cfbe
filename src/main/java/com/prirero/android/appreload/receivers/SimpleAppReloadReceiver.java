/*
 * Reacts to every reload intent the same way, ignoring its contents and calling onReloadTriggered.
 */
package com.prirero.android.appreload.receivers;

import android.content.Intent;

import com.prirero.android.appreload.BaseAppReloadReceiver;

public abstract class SimpleAppReloadReceiver extends BaseAppReloadReceiver {

    @Override
    public void handleReloadIntent(Intent reloadIntent) {
        onReloadTriggered();
    }

    protected abstract void onReloadTriggered();
}
