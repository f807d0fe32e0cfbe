/*
 * Base for strategies whose push content is already parsed into a NotificationContent with a typed
 * data part D, holding that content for subclasses to read through getNotificationContent.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;

import com.prirero.android.services.gcm.content.NotificationContent;

public abstract class TypedNotificationStrategy<D extends NotificationContent.NotificationData> extends NotificationStrategy {
    private final NotificationContent<D> notificationContent;

    protected TypedNotificationStrategy(NotificationContent<D> notificationContent, Context ctx) {
        super(ctx);
        this.notificationContent = notificationContent;
    }

    protected NotificationContent<D> getNotificationContent() {
        return notificationContent;
    }
}
