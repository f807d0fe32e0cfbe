/*
 * Handles display_notification pushes off the main thread. The payload is first validated against
 * the locally stored events, then logged. While its event is active, it is offered to an optional
 * handle-message script. NotificationHelper shows it only when that script does not claim it. Any
 * exception from validation ends the chain in the single error logger, so nothing is displayed.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.google.common.base.Verify;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.gcm.content.DisplayMessageContent;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class DisplayMessageStrategy extends TypedNotificationStrategy<DisplayMessageContent.MessageData> {

    protected DisplayMessageStrategy(DisplayMessageContent notificationContent, Context ctx) {
        super(notificationContent, ctx);
    }


    @Override
    public void handlePushNotification() {
        NotificationContent<DisplayMessageContent.MessageData> content = getNotificationContent();

        // Validation runs before logging because logIncomingMessage dereferences getData(), which
        // validate has already proven non-null.
        Single.just(content)
                .subscribeOn(Schedulers.computation())
                .doOnSuccess(this::validate)
                .doOnSuccess(this::logIncomingMessage)
                .filter(notificationContent -> !handleMessage(notificationContent))
                .subscribe(this::displayMessage, error -> PrireRoLog.e(TAG, "Unable to display notification", error));

    }

    private void logIncomingMessage(NotificationContent<DisplayMessageContent.MessageData> content) {
        String incomingMessage = "Recieved message for: " + content.getEventId() + " / " + content.getPersonId()
                + ", id: " + content.getData().getNotificationId();

        PrireRoLog.i(TAG, incomingMessage);
        ReportingUtils.leaveBreadcrumb(incomingMessage);
    }


    public void displayMessage(NotificationContent<DisplayMessageContent.MessageData> content) {
        DisplayMessageContent.MessageData data = content.getData();

        NotificationHelper.getInstance().displayNotification(
                data.getNotificationId(),
                data.getMessage(),
                data.getNotificationJsInfo(),
                content);
    }

    /**
     * Returns true only when the script ran and its result converts to true, or when it threw and
     * the payload lacks something needed to draw. Without a script or an active event it returns
     * false, so the message is displayed.
     */
    public boolean handleMessage(NotificationContent<DisplayMessageContent.MessageData> content) {
        boolean messageHandled = false;
        DisplayMessageContent.MessageData data = content.getData();

        AppScriptInfo handleMessageJsInfo = data.getHandleMessageJsInfo();
        String eid = content.getEventId();
        String pid = content.getPersonId();

        if (handleMessageJsInfo != null && EventHelper.isEventActive(eid, pid)) {
            try {
                Object result = AsExecutor.getInstance()
                        .runScriptSynchronously(handleMessageJsInfo, "message", data.getMessage());

                messageHandled = CouchTyper.toBoolean(result, false);
            } catch (Throwable t) {
                PrireRoLog.w(TAG, "Unable to handle-message js: " + handleMessageJsInfo.getJsPath(), t);

                // Something wrong in the handle message - lets not bother our users with half-baked stuff
                // mark as handled if there is not enough data to draw
                if (this.isMessageDataMissing(data)) {
                    messageHandled = true;
                }
            }
        }

        return messageHandled;
    }


    /**
     * Does a synchronous local-database read, hence the worker-thread requirement; every failure
     * is thrown as an exception rather than returned.
     */
    @WorkerThread
    private void validate(NotificationContent<DisplayMessageContent.MessageData> content)
            throws KeyValueDb.KeyValueDbException, LocalDbTask.LocalDbException {
        DisplayMessageContent.MessageData data = content.getData();
        if (data == null) {
            throw new IllegalArgumentException("Got app scripts push without the data: " + content);
        }

        String targetEid = content.getEventId();
        String targetPid = content.getPersonId();

        boolean messageDataMissing = this.isMessageDataMissing(data);
        boolean pushHandlingDataMissing = data.getHandleMessageJsInfo() == null;
        // Example: ids present, message given but notification_app_script absent, and no
        // handle_message_app_script, so neither drawing nor handling is possible and the push is
        // rejected.
        if (targetEid == null || targetPid == null
                || (messageDataMissing && pushHandlingDataMissing)) {
            throw new IllegalArgumentException("Malformed push app scripts data: " + content);
        }

        MeDoc meDoc = MeDoc.getMeDocSync();
        PrireRoEvent eventToRemove = meDoc.getEvent(targetEid, targetPid);
        // Throws when the target event is not stored locally, so pushes for unknown events never
        // reach display.
        Verify.verifyNotNull(eventToRemove, "No event found for given eid/pid: " + targetEid + "/" + targetPid);
    }

    /**
     * Both the drawing script and the message are needed to render; either one being null counts
     * as missing.
     */
    private boolean isMessageDataMissing(DisplayMessageContent.MessageData data) {
        return data.getNotificationJsInfo() == null || data.getMessage() == null;
    }
}
