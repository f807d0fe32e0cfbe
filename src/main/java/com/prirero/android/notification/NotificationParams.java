/*
 * Carries one notification's fields between two forms. It is built from a map of notification data
 * when the notification is scheduled, written as a PersistableBundle into the job extras, and
 * rebuilt from JobParameters when the job runs. Both constructors apply the same fallbacks: the
 * app name for a missing title, and the text value for a missing subtitle.
 */
package com.prirero.android.notification;

import android.app.job.JobParameters;
import android.os.PersistableBundle;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.services.job.JobKindType;

import java.util.List;
import java.util.Map;

/**
 * Represents notification params that it needs for creating notifications.
 */
public class NotificationParams {

    public static final String STATUS_PARAM = "status";
    /**
     * The dispatcher compares status against this value case-insensitively, and it also treats a
     * null status as invalid.
     */
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String EID_PARAM = "eid";
    public static final String PID_PARAM = "pid";
    public static final String TITLE_PARAM = "title";
    public static final String SUBTITLE_PARAM = "subtitle";
    public static final String TEXT_PARAM = "text";
    public static final String SOUND_PARAM = "sound";
    public static final String VIBRATE_PARAM = "vibrate";
    public static final String LED_PARAM = "led";
    public static final String URLS_PARAM = "urls";
    /**
     * Holds seconds since the epoch; the dispatcher converts it to milliseconds before comparing
     * it with the current time.
     */
    public static final String NOTIFY_DATE_PARAM = "notify_date";

    private final String status;
    private final String eid;
    private final String pid;
    private final String title;
    private final String subtitle;
    /**
     * Kept as raw objects because the map may hold any type, but toPersistableBundle writes a
     * constant 1 for each of them.
     */
    private final Object sound;
    private final Object vibrate;
    private final Object led;
    private final String[] urls;
    private final Integer notifyDate;

    /**
     * Runs when the scheduled job fires and reads the extras written by toPersistableBundle, so
     * sound, vibrate and led come back as the Integer 1.
     */
    public NotificationParams(JobParameters jobParameters) {
        this.status = CouchTyper.toString(jobParameters.getExtras().get(NotificationParams.STATUS_PARAM));
        this.eid = CouchTyper.toString(jobParameters.getExtras().get(NotificationParams.EID_PARAM));
        this.pid = CouchTyper.toString(jobParameters.getExtras().get(NotificationParams.PID_PARAM));

        String notificationTitle = CouchTyper.toString(jobParameters.getExtras().get(NotificationParams.TITLE_PARAM));
        // Fill app name if title is not defined
        notificationTitle = notificationTitle != null ? notificationTitle : PrireRoApplication.getInstance().getString(R.string.app_name);
        this.title = notificationTitle;

        // Try to get subtitle value, if it's not defined we'll ignore it and try to use text value
        String notificationSubtitle = CouchTyper.toString(jobParameters.getExtras().get(NotificationParams.SUBTITLE_PARAM));
        notificationSubtitle = notificationSubtitle != null ? notificationSubtitle : CouchTyper.toString(jobParameters.getExtras().get(NotificationParams.TEXT_PARAM));
        this.subtitle = notificationSubtitle;

        this.sound = jobParameters.getExtras().get(NotificationParams.SOUND_PARAM);
        this.vibrate = jobParameters.getExtras().get(NotificationParams.VIBRATE_PARAM);
        this.led = jobParameters.getExtras().get(NotificationParams.LED_PARAM);
        // Read straight as a string array; getStringArray returns null when the key is absent.
        this.urls = jobParameters.getExtras().getStringArray(NotificationParams.URLS_PARAM);
        // May be null, because toPersistableBundle leaves out the key when the date was unset.
        this.notifyDate = CouchTyper.toInt(jobParameters.getExtras().get(NotificationParams.NOTIFY_DATE_PARAM));
    }

    /**
     * Built from one notification entry after the dispatcher has added eid and pid and rendered
     * the title. Keys missing from the map leave their fields null, except the title, which falls
     * back to the app name.
     */
    public NotificationParams(Map<String, Object> map) {
        this.status = CouchTyper.toString(map.get(NotificationParams.STATUS_PARAM));
        this.eid = CouchTyper.toString(map.get(NotificationParams.EID_PARAM));
        this.pid = CouchTyper.toString(map.get(NotificationParams.PID_PARAM));

        String notificationTitle = CouchTyper.toString(map.get(NotificationParams.TITLE_PARAM));
        // Fill app name if title is not defined
        notificationTitle = notificationTitle != null ? notificationTitle : PrireRoApplication.getInstance().getString(R.string.app_name);
        this.title = notificationTitle;

        // Try to get subtitle value, if it's not defined we'll ignore it and try to use text value
        String notificationSubtitle = CouchTyper.toString(map.get(NotificationParams.SUBTITLE_PARAM));
        notificationSubtitle = notificationSubtitle != null ? notificationSubtitle : CouchTyper.toString(map.get(NotificationParams.TEXT_PARAM));
        this.subtitle = notificationSubtitle;

        this.sound = map.get(NotificationParams.SOUND_PARAM);
        this.vibrate = map.get(NotificationParams.VIBRATE_PARAM);
        this.led = map.get(NotificationParams.LED_PARAM);
        List<String> urlsList = CouchTyper.toList(map.get(NotificationParams.URLS_PARAM));
        // The list from CouchTyper is copied into an array; a zero-length array argument makes
        // toArray allocate one of the right size.
        this.urls = urlsList.toArray(new String[0]);
        this.notifyDate = CouchTyper.toInt(map.get(NotificationParams.NOTIFY_DATE_PARAM));
    }

    /**
     * Produces the job extras and adds a JOB_KIND entry set to the notification job kind value.
     */
    public PersistableBundle toPersistableBundle() {
        PersistableBundle persistableBundle = new PersistableBundle();

        persistableBundle.putString(NotificationParams.STATUS_PARAM, status);
        persistableBundle.putString(NotificationParams.EID_PARAM, eid);
        persistableBundle.putString(NotificationParams.PID_PARAM, pid);
        persistableBundle.putString(NotificationParams.TITLE_PARAM, title);
        persistableBundle.putString(NotificationParams.SUBTITLE_PARAM, subtitle);
        // Because a constant 1 is written here, the original sound, vibrate and led objects do not
        // survive the round trip through the job.
        persistableBundle.putInt(NotificationParams.SOUND_PARAM, 1);
        persistableBundle.putInt(NotificationParams.VIBRATE_PARAM, 1);
        persistableBundle.putInt(NotificationParams.LED_PARAM, 1);
        persistableBundle.putStringArray(NotificationParams.URLS_PARAM, urls);
        // putInt takes a primitive, so a null date would fail on unboxing; skipping it means the
        // reading side gets null for the missing key.
        if (notifyDate != null) {
            persistableBundle.putInt(NotificationParams.NOTIFY_DATE_PARAM, notifyDate);
        }

        persistableBundle.putInt("JOB_KIND", JobKindType.NOTIFICATION.getValue());

        return persistableBundle;
    }

    public String getStatus() {
        return status;
    }

    public String getEid() {
        return eid;
    }

    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Object getSound() {
        return sound;
    }

    public Object getVibrate() {
        return vibrate;
    }

    public Object getLed() {
        return led;
    }

    public String[] getUrls() {
        return urls;
    }

    public Integer getNotifyDate() {
        return notifyDate;
    }
}
