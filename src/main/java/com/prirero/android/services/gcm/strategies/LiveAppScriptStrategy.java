/*
 * Runs a script delivered by push, at once when the target event is active and the app visible,
 * otherwise later. Handling stops with a warning when the data, eid, pid, script info or fallback
 * message is missing. The deferred path stores the script in the event's "pending_app_script"
 * settings document and shows a notification built from the message. It then registers nested
 * callbacks that call runPendingAppScript, which runs the stored script and clears it from the
 * document.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;

import com.google.common.base.Verify;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.pdf.PendingAppScriptDoc;
import com.prirero.android.services.gcm.content.LiveAppScriptContent;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public class LiveAppScriptStrategy extends TypedNotificationStrategy<LiveAppScriptContent.LiveAppScriptsData> {

    private NotificationHelper notificationHelper = NotificationHelper.getInstance();

    protected LiveAppScriptStrategy(LiveAppScriptContent notificationContent, Context ctx) {
        super(notificationContent, ctx);
    }

    @Override
    public void handlePushNotification() {

        final NotificationContent<LiveAppScriptContent.LiveAppScriptsData> content = getNotificationContent();
        LiveAppScriptContent.LiveAppScriptsData jsData = content.getData();

        // Without data nothing below can be read, so it returns early.
        if (jsData == null) {
            PrireRoLog.w(TAG, "Got app scripts push without the data: " + content);
            return;
        }

        final String targetEid = content.getEventId();
        final String targetPid = content.getPersonId();
        // This message is shown only when the script has to wait, but a missing one still stops
        // handling even when the script could run at once.
        final MessageInfo message = content.getData().getNonActiveEventMessage();
        final AppScriptInfo appScriptInfo = content.getData().getAppScriptInfo();

        if (targetEid == null || targetPid == null || appScriptInfo == null || message == null) {
            PrireRoLog.w(TAG, "Malformed push app scripts data: " + content);
            return;
        }

        // Both checks must pass; if either fails, for example an active event while the app is not
        // visible, the script takes the deferred path.
        if (EventHelper.isEventActive(targetEid, targetPid) && mApp.isVisible()) {
            notificationHelper.runAppScript(appScriptInfo);

        } else {

            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    MeDoc meDoc = MeDoc.getMeDocSync();
                    final PrireRoEvent targetEvent = meDoc.getEvent(targetEid, targetPid);
                    // A missing event throws here, before anything is saved or shown.
                    Verify.verifyNotNull(targetEvent, "No event found for given eid/pid: " + targetEid + "/" + targetPid);
                    // Saving comes before the notification and callbacks, so the script is already
                    // stored when the callbacks fire.
                    savePendingAppScriptInfo(targetEvent, appScriptInfo);
                    notificationHelper.displayLiveNotification(message.getTitle(), message.getBody(), content);

                    // Waits first for this event to become active, then for an activity to become
                    // visible; only then is the stored script run and the live notification
                    // removed.
                    EventHelper.onActiveEvent(targetEvent, new EventHelper.OnEventActiveCallBack() {
                        @Override
                        public void onEventActive(final PrireRoEvent event) {
                            AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                                @Override
                                public void onAppVisible(FragmentManager currentFragmentManager) {
                                    runPendingAppScript(event);
                                    notificationHelper.cancelNotification(content);
                                }
                            });
                        }
                    });
                }
            }.executeSerial();

        }
    }

    /**
     * Reads the pending document from the event's settings store, runs its script if one is set,
     * and writes the document back with the script cleared so the same script does not run again.
     */
    public static void runPendingAppScript(final PrireRoEvent targetEvent) {
        new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                KeyValueDb settingsDb = targetEvent.getEventSettingsDb();
                PendingAppScriptDoc pendingAppScriptDoc = settingsDb.get("pending_app_script", PendingAppScriptDoc.class);
                AppScriptInfo scriptInfo = pendingAppScriptDoc.getScriptInfo();
                if (scriptInfo != null) {
                    NotificationHelper.getInstance().runAppScript(scriptInfo);
                    pendingAppScriptDoc.setScriptInfo(null);
                    settingsDb.put("pending_app_script", pendingAppScriptDoc);
                }
            }
        }.executeSerial();
    }

    /**
     * Uses the active event's own settings store, and for any other event a store opened by its
     * event id; the pending document is created first when absent.
     */
    @WorkerThread
    private void savePendingAppScriptInfo(PrireRoEvent targetEvent, AppScriptInfo appScriptInfo) throws IOException, DatabaseAccessException, KeyValueDb.KeyValueDbException {
        boolean targetEventIsActive = targetEvent.equals(mApp.getActiveEvent());

        KeyValueDb eventSettingsDb;
        if (targetEventIsActive) {
            eventSettingsDb = targetEvent.getEventSettingsDb();
        } else {
            eventSettingsDb = new KeyValueDb(targetEvent.getEventId());
        }

        PendingAppScriptDoc pendingAppScriptDoc = eventSettingsDb.get("pending_app_script", PendingAppScriptDoc.class);
        if (pendingAppScriptDoc == null) {
            pendingAppScriptDoc = new PendingAppScriptDoc();
            eventSettingsDb.put(pendingAppScriptDoc.getId(), pendingAppScriptDoc);
        }

        // A script already pending for this event is replaced, so only the latest one is kept.
        pendingAppScriptDoc.setScriptInfo(appScriptInfo);
        eventSettingsDb.put(pendingAppScriptDoc.getId(), pendingAppScriptDoc);
    }
}
