/*
 * Forwards in_app_notification pushes as an in-process local broadcast carrying the notification
 * name and data map.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.appreload.intents.InAppNotificationIntent;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.services.gcm.content.InAppNotificationContent;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.utils.PrireRoLog;

public class InAppNotificationStrategy extends TypedNotificationStrategy<InAppNotificationContent.InAppNotificationData> {

    private final LocalBroadcastManager broadcastManager;

    protected InAppNotificationStrategy(InAppNotificationContent notificationContent, Context ctx) {
        super(notificationContent, ctx);
        // Uses mApp from the superclass rather than the ctx argument.
        broadcastManager = LocalBroadcastManager.getInstance(mApp);
    }


    @Override
    public void handlePushNotification() {
        NotificationContent<InAppNotificationContent.InAppNotificationData> content = getNotificationContent();

        String eid = content.getEventId();
        String pid = content.getPersonId();

        // An inactive event only triggers a warning; the broadcast below is still sent.
        if (!EventHelper.isEventActive(eid, pid)) {
            PrireRoLog.w(TAG, "Got data update for not current event: " + content);
        }

        InAppNotificationContent.InAppNotificationData data = content.getData();

        InAppNotificationIntent intent = new InAppNotificationIntent(data.getNotificationName(), data.getNotificationData());
        // LocalBroadcastManager delivers only to receivers registered in this process; with none
        // registered, the intent has no effect.
        broadcastManager.sendBroadcast(intent);
    }
}
