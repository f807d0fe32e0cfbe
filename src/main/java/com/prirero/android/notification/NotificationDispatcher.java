package com.prirero.android.notification;

import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.services.job.JobDispatcher;
import com.prirero.android.services.job.PrireRoJobService;
import com.prirero.android.utils.RenderValues;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Main class that responsible for creating and displaying notifications.
 */
public class NotificationDispatcher implements JobDispatcher {

    /**
     * One minute in milliseconds. It is added to the minimum latency to form the job's override
     * deadline.
     */
    private static final int ONE_MIN = 60 * 1000;

    /**
     * Job ids start at 1 and grow with every scheduled job. They are held in memory only, so a new
     * process starts again from 1.
     */
    private int jobId = 1;

    private static final String SAMSUNG_MANUFACTURER = "samsung";
    /**
     * Upper bound used to truncate the notification list when the device manufacturer is
     * "samsung". It is compared case-insensitively against Build.MANUFACTURER.
     */
    private static final int MAX_ALLOWED_ALARMS_ON_SAMSUNG = 400;

    private NotificationHelper notificationHelper;

    @VisibleForTesting
    public NotificationDispatcher() {
        notificationHelper = NotificationHelper.getInstance();
    }

    public static NotificationDispatcher getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first call to getInstance(), and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHelper {
        private static final NotificationDispatcher INSTANCE = new NotificationDispatcher();
    }

    @Override
    public void dispatch(@NonNull JobParameters jobParameters) {
        Preconditions.checkNotNull(jobParameters, "JobParameters are NULL!");

        NotificationParams notificationParams = new NotificationParams(jobParameters);
        // A missing or "cancelled" status drops the job without showing anything.
        if (isNotificationParamsValid(notificationParams)) {
            processNotification(notificationParams);
        } else {
            Timber.w("Notification params are not valid!");
        }
    }

    /**
     * Check if passed params has valid status, for example is status cancelled or not.
     */
    @VisibleForTesting
    public boolean isNotificationParamsValid(NotificationParams notificationParams) {
        // A null status counts as invalid. The comparison is case-insensitive, so "CANCELLED" is
        // also rejected.
        return notificationParams.getStatus() != null
                && !notificationParams.getStatus().equalsIgnoreCase(NotificationParams.STATUS_CANCELLED);
    }

    /**
     * Create notification from notification params, and display it.
     */
    public void processNotification(NotificationParams notificationParams) {
        Notification notification = notificationHelper.createNotification(notificationParams);
        notificationHelper.displayNotification(notification);
    }

    /**
     * Reload existing info from config document and schedule or cancel notifications if it's necessary.
     */
    public void reloadLocalNotifications(final Context context, final ConfigDocument configDocument) {

        if (configDocument != null && configDocument.isLocalNotificationsEnabled()) {
            configDocument.getLocalNotificationsSourceLoader()
                    .loadSource(new SourceConsumer() {
                        @Override
                        public void onSourceLoaded(List<Map<String, Object>> list) {

                            // Truncate the list on Samsung devices to the maximum allowed alarms.
                            if (SAMSUNG_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER)
                                    && list.size() > MAX_ALLOWED_ALARMS_ON_SAMSUNG) {
                                // subList is a view over the loaded list and keeps only the first
                                // 400 entries. Entries after that are never scheduled.
                                list = list.subList(0, MAX_ALLOWED_ALARMS_ON_SAMSUNG);
                            }

                            // Cancelling first makes a reload replace the whole schedule rather
                            // than add duplicates. cancelAll removes every job of this app's
                            // JobScheduler, not only notification jobs.
                            cancelAllNotifications(context);
                            scheduleNotifications(context, list);
                        }
                    });
        } else {
            Timber.w("Config document is NULL or local notifications are disabled");
        }
    }

    /**
     * Schedule notifications for future using JobScheduler
     */
    @VisibleForTesting
    public void scheduleNotifications(Context context, List<Map<String, Object>> list) {
        // Each entry is either one notification or a wrapper whose fp_type value holds several
        // notifications.
        for (Map<String, Object> map : list) {

            // Handle special case when we have nested notifications in fp_type key
            // They could be stored as an array, so we need to convert object to array and iterate over items
            if (map.containsKey(PrireRoApi.FpType.LocalNotification.fpType)) {
                Object object = map.get(PrireRoApi.FpType.LocalNotification.fpType);

                // The fp_type value is converted to a list of maps, and each item is scheduled on
                // its own.
                List<Map<String, Object>> items = CouchTyper.toList(object);

                for (Map<String, Object> item : items) {
                    scheduleNotificationEventually(context, item);
                }
            } else {
                scheduleNotificationEventually(context, map);
            }
        }
    }

    /**
     * Check if notification date is in future, and schedule it, otherwise ignore.
     */
    @VisibleForTesting
    public void scheduleNotificationEventually(Context context, @NonNull Map<String, Object> map) {
        long currentTimeMillis = System.currentTimeMillis();

        // notify_date is read in seconds since the epoch and converted to milliseconds below. A
        // missing value skips the entry.
        Integer notifyDate = CouchTyper.toInt(map.get(NotificationParams.NOTIFY_DATE_PARAM));

        // Check if notification date is defined
        if (notifyDate != null) {

            // Check if current time is less than our notification date
            long notifyTimeMillis = TimeUnit.SECONDS.toMillis(notifyDate);
            // A date equal to now still counts as future, giving a latency of 0. Past dates are
            // dropped.
            if (currentTimeMillis <= notifyTimeMillis) {

                // With no active event, eid and pid are stored as empty strings instead of null.
                // The map passed in is modified in place.
                PrireRoEvent prireRoEvent = PrireRoApplication.getInstance().getActiveEvent();
                String eventId = prireRoEvent != null ? prireRoEvent.getEventId() : "";
                String personId = prireRoEvent != null ? prireRoEvent.getPersonId() : "";

                map.put(NotificationParams.EID_PARAM, eventId);
                map.put(NotificationParams.PID_PARAM, personId);

                // check if title contains mustache placeholders and try to render it to final state
                // before we schedule the notification job
                if (map.get(NotificationParams.TITLE_PARAM) != null) {
                    // The title is rendered once here, at scheduling time, so placeholders reflect
                    // the values at that moment and not at display time.
                    String rawTitle = (String) map.get(NotificationParams.TITLE_PARAM);

                    // execute mustache helper to generate final title
                    String finalTitle = MustacheHelper.execute(rawTitle, new RenderValues());

                    // replace raw title with final
                    map.put(NotificationParams.TITLE_PARAM, finalTitle);
                }

                // Calculate delay in millis before schedule notification
                long minLatencyMillis = notifyTimeMillis - currentTimeMillis;

                // Build params from the enriched map so that eid, pid and the rendered title go
                // into the job extras.
                NotificationParams params = new NotificationParams(map);
                scheduleNotification(context, params, minLatencyMillis);
            }
            // The date has gone and no information to notify about, we'll ignore the rest
            else {
                Timber.w("Notification expired or no information available, skipping ... ");
            }
        } else {
            Timber.w("Unable to schedule notifications with no notify_date");
        }
    }

    /**
     * Schedule notification for the job using JobScheduler API that will respond to end user local time.
     */
    private void scheduleNotification(Context context, NotificationParams notificationParams, long minLatencyMillis) {
        ComponentName componentName = new ComponentName(context, PrireRoJobService.class);
        // The job may run from minLatency up to one minute later. For example, a notify_date 10
        // min ahead gives a window of 600000 to 660000 ms.
        JobInfo.Builder builder = new JobInfo.Builder(generateJobId(), componentName)
                .setExtras(notificationParams.toPersistableBundle())
                .setMinimumLatency(minLatencyMillis)
                .setOverrideDeadline(minLatencyMillis + ONE_MIN);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(builder.build());
    }


    private int generateJobId() {
        return jobId++;
    }

    /**
     * Cancel all active and scheduled notifications.
     */
    @VisibleForTesting
    public void cancelAllNotifications(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Removes every pending job scheduled by this app.
        scheduler.cancelAll();
    }

}
