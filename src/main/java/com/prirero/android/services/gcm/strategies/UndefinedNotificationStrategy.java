/*
 * Fallback strategy for push content of a type with no handler: it keeps the bundle's string form
 * from construction and, when handled, only logs it as an error.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;
import android.os.Bundle;

import com.prirero.android.utils.PrireRoLog;

public class UndefinedNotificationStrategy extends NotificationStrategy {

    private final String notification;

    protected UndefinedNotificationStrategy(Bundle notificationBundle, Context ctx) {
        super(ctx);
        notification = notificationBundle.toString();
    }

    @Override
    public void handlePushNotification() {
        PrireRoLog.e(TAG, "Unknown notification type. GCM data: " + notification);
    }
}
