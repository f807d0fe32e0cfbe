/*
 * Removes a locally stored event on an event_removal push and then tells the user. The event is
 * looked up in the me document in the background and handed to RemoveEventAndResetUiTask. Once
 * removal succeeds, the post-removal message appears as a dialog or a notification. A lookup
 * failure, including an event that is not stored, is only logged.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;

import com.google.common.base.Verify;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dialogs.SimpleDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.gcm.content.EventRemovalContent;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;

public class EventRemovalStrategy extends TypedNotificationStrategy<EventRemovalContent.EventRemovalData> {

    protected EventRemovalStrategy(EventRemovalContent notificationContent, Context ctx) {
        super(notificationContent, ctx);
    }

    @Override
    public void handlePushNotification() {
        NotificationContent<EventRemovalContent.EventRemovalData> eventNotification = getNotificationContent();
        final String eventId = eventNotification.getEventId();
        final String personId = eventNotification.getPersonId();
        // getData() is dereferenced here, so a payload without data fails before any background
        // work starts.
        final MessageInfo postRemovalMessage = eventNotification.getData().getPostRemovalMessage();

        String eventRemovalRequest = "Requested event to remove: " + eventId + " / " + personId;
        PrireRoLog.i(TAG, eventRemovalRequest);
        ReportingUtils.leaveBreadcrumb(eventRemovalRequest);

        // Ids and message are captured as finals so the anonymous tasks can use them after this
        // method returns.
        new AsyncTask<Void, Void, PrireRoEvent>() {

            @Override
            protected PrireRoEvent doInBackground(Void... none)
                    throws KeyValueDb.KeyValueDbException, LocalDbTask.LocalDbException {
                MeDoc meDoc = MeDoc.getMeDocSync();
                PrireRoEvent eventToRemove = meDoc.getEvent(eventId, personId);
                // An unknown eid/pid pair throws here and is reported through onError below
                // instead of starting a removal.
                Verify.verifyNotNull(eventToRemove, "No event found for given eid/pid: " + eventId + "/" + personId);

                return eventToRemove;
            }

            @Override
            protected void onSuccess(PrireRoEvent eventToRemove) {
                RemoveEventTask.RemoveEventAndResetUiTask removeEventAndResetUiTask = new RemoveEventTask.RemoveEventAndResetUiTask() {

                    @Override
                    protected void onSuccess(Boolean removingActiveEvent) {
                        // Keeps the parent task's success handling ahead of the message display.
                        super.onSuccess(removingActiveEvent);

                        if (postRemovalMessage != null) {
                            String title = postRemovalMessage.getTitle();
                            String body = postRemovalMessage.getBody();
                            // Check if the application is in the foreground. If not, show notification instead of dialog
                            if (removingActiveEvent && AppHelper.INSTANCE.isVisible()) {
                                new SimpleDialog().showSelf(title, body);
                            } else {
                                NotificationHelper.getInstance().displayNotification(NotificationHelper.Priority.HIGH, title, body);
                            }
                        } else {
                            // Removal has still succeeded; only the feedback is skipped.
                            PrireRoLog.e(TAG, eventToRemove.getEventId() + " event was removed, but message data is missing -> no UI feedback");
                        }
                    }
                };
                removeEventAndResetUiTask.safelyExecute(eventToRemove);
            }

            @Override
            protected void onError(Throwable throwable) {
                PrireRoLog.e(TAG, "Unable to get event for removal", throwable);
            }
        }.execute();

    }
}
