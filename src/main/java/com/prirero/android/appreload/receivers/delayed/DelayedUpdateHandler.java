/*
 * Handler that ends a delay by calling back its issuer, which it holds weakly so a pending message
 * does not keep the receiver reachable.
 */
package com.prirero.android.appreload.receivers.delayed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

class DelayedUpdateHandler extends Handler {

    protected static final long UI_UPDATING_DELAY = TimeUnit.SECONDS.toMillis(5);
    protected static final int DELAY_UPDATE = 0;

    final WeakReference<UpdateDelayIssuer> delayedAppReloadReceiverRef;

    public DelayedUpdateHandler(UpdateDelayIssuer delayedReceiver) {
        delayedAppReloadReceiverRef = new WeakReference<>(delayedReceiver);
    }

    @Override
    public void handleMessage(Message msg) {
        UpdateDelayIssuer delayedReceiver = delayedAppReloadReceiverRef.get();

        // If the issuer was collected before the message ran, the delay ends with no callback.
        if (delayedReceiver != null) {
            delayedReceiver.onDelayFinished();
        }
    }
}
