package com.prirero.android.appreload.receivers;

import android.content.Intent;

import com.prirero.android.appreload.BaseAppReloadReceiver;

import java.util.HashMap;

/**
 * Sends each reload intent to exactly one callback. A document change wins over an in-app
 * notification.
 */
public abstract class AppReloadReceiver extends BaseAppReloadReceiver {

    @Override
    public void handleReloadIntent(Intent reloadIntent) {
        // The order of checks matters: an intent that is both a document change and a notification
        // reaches only onDocumentChanged.
        if (isDocumentChanged(reloadIntent)) {
            onDocumentChanged(getChangedDocument(reloadIntent));

        } else if (isInAppNotificationFired(reloadIntent)) {
            onNotificationData(getInAppNotificationName(reloadIntent), getInAppNotificationData(reloadIntent));

        } else {
            // Fallback for intents that carry neither payload.
            onNotify();
        }
    }

    /**
     * Called when the reload intent carries a changed document.
     * @param changedDoc - the changed document
     */
    protected abstract void onDocumentChanged(HashMap<String, Object> changedDoc);

    /**
     * Called on in-app notification. Template method.
     *
     * @param notificationType in-app notification type
     * @param notificationData notification data carried by the intent
     */
    protected void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {}

    /**
     * Called when the reload intent carries neither a changed document nor in-app notification data.
     */
    protected abstract void onNotify();
}
