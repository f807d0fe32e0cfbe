/*
 * Fallback payload for missing or unregistered types, preset to UNDEFINED because the type setter
 * may never run.
 */
package com.prirero.android.services.gcm.content;

import com.prirero.android.services.gcm.NotificationType;

public class UndefinedNotificationContent extends NotificationContent {
    public UndefinedNotificationContent() {
        this.notificationType = NotificationType.UNDEFINED;
    }
}
