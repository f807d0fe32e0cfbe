/*
 * Builds and posts Android notifications for pushed messages, live event updates and plain
 * title/text alerts, cancels them by id, and hands pushed AppScripts to the script executor. Every
 * builder overload ends in the four-argument getNotificationBuilder, which wraps a PendingIntent
 * to PrireRoActivity carrying per-type extras. Every display overload that has a Notification ends
 * in displayNotification(Integer, Notification), which picks an id and posts it. String ids and
 * event/person pairs are turned into int ids by the same functions the cancel methods use, so the
 * key used to show a notification also cancels it.
 */
package com.prirero.android.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.drew.lang.annotations.NotNull;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.TargetEventInfo;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.gcm.content.LiveAppScriptContent;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/*
    This singleton is used to perform common operations with notifications:
    - checks if notification is available for device, displays it and executes AppScript
    - creates Notification
 */
public final class NotificationHelper {
    protected static final String TAG = NotificationHelper.class.getSimpleName();

    //region [ SINGLETON CONTRACTS ]
    public static NotificationHelper getInstance() { return SingletonHelper.INSTANCE; }
    /**
     * Lazy holder: the JVM initializes this nested class, and so creates the single instance, on
     * the first getInstance call, and class initialization is thread-safe.
     */
    private static class SingletonHelper {
        private static final NotificationHelper INSTANCE = new NotificationHelper();
    }
    private NotificationHelper() { }
    //endregion

    //region [ Creating notifications for free/panel pushes ]
    public Notification createNotification(NotificationParams param) {
        // Stays null when the app is visible, so callers get no Notification to post in that case.
        Notification notification = null;
        List<String> urls = Arrays.asList(param.getUrls());

        // While visible, the push URLs are acted on at once instead of being shown as a
        // notification.
        if (PrireRoApplication.getInstance().isVisible()) {
            NavEventsUtils.runActions(urls);
        } else {
            TargetEventInfo targetEventInfo = new TargetEventInfo(param.getEid(), param.getPid());
            // Passing a non-null list here makes the builder store the URLs plus the event and
            // person ids as intent extras.
            NotificationCompat.Builder notif = getNotificationBuilder(param.getTitle(), param.getSubtitle(), urls, targetEventInfo);

            Uri defSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Only the presence of the sound value is checked; when present, the device's default
            // notification sound is used whatever the value is.
            if (param.getSound() != null) {
                notif.setSound(defSound);
            }
            if (param.getVibrate() != null) {
                long[] pattern = {200, 200, 200, 200}; //wait, vibrate, wait, vibrate
                notif.setVibrate(pattern);
            }
            // White light, 200 ms on and 200 ms off.
            if (param.getLed() != null) {
                notif.setLights(Color.WHITE, 200, 200);
            }
            notification = notif.build();
        }
        return notification;
    }
    //endregion

    //region [ Displaying notifications ]
    public void displayNotification(String title, String message) {
        // Overload chain: no priority means DEFAULT, and no id means a time-based id is chosen
        // when posting.
        displayNotification(Priority.DEFAULT, title, message);
    }
    public void displayNotification(@NotNull Priority priority, String title, String message) {
        displayNotification(priority, null, title, message);
    }
    public void displayNotification(@NotNull Priority priority, Integer notificationId, String title, String message) {
        Notification notification = getNotificationBuilder(priority, title, message).build();
        displayNotification(notificationId, notification);
    }
    public void displayNotification(String notificationId, MessageInfo message, AppScriptInfo scriptInfo) {
        // The target defaults to the currently active event of the application.
        displayNotification(notificationId, message, scriptInfo, new TargetEventInfo(getApp().getActiveEvent()));
    }
    public void displayNotification(String notificationId, MessageInfo message, AppScriptInfo scriptInfo, TargetEventInfo target) {
        if (null == message) { //fast fail if mandatory parameter is not passed
            PrireRoLog.w(TAG, "Message is required for notification.", new IllegalArgumentException("Message is null"));
        } else {
            Notification notification = getNotificationBuilder(message, scriptInfo, target).build();
            displayNotification(notificationId, notification);
        }
    }
    private void displayNotification(@Nullable String givenId, Notification notification) {
        // String ids are hashed, so "42" posts with id 1662 ("42".hashCode()), not 42. Null or
        // empty ids become null and fall through to a time-based id.
        Integer numericId = toIntegerId(givenId);
        displayNotification(numericId, notification);
    }
    public void displayLiveNotification(String title, String message, NotificationContent<LiveAppScriptContent.LiveAppScriptsData> scriptContent) {
        Notification notification = getLiveNotificationBuilder(title, message, scriptContent).build();
        // Because the id depends only on event and person, a newer live notification for the same
        // pair replaces the one already shown.
        int notificationId = getPerEventNotificationId(scriptContent.getEventId(), scriptContent.getPersonId());
        displayNotification(notificationId, notification);
    }
    /**
     * Guava's Objects.hashCode combines both values, and null is allowed for either.
     * cancelNotification(scriptContent) uses this same id.
     */
    private static int getPerEventNotificationId(String eventId, String personId){
        return Objects.hashCode(eventId, personId);
    }

    public void displayNotification(Notification notification) {
        // The cast picks the public Integer overload; a bare null would be ambiguous with the
        // private String overload.
        displayNotification((Integer)null, notification);
    }

    /**
     * Does nothing when the notification is null. Otherwise it posts under the given id, so an
     * existing notification with the same id is replaced.
     */
    public void displayNotification(@Nullable Integer id, Notification notification) {
        if (null != notification) {
            if (null == id) {
                // Time-based id in seconds; notifications shown within the same second share it.
                id = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            }
            // Gets an instance of the NotificationManager service
            NotificationManager notificationManager = (NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs before every notify on Oreo and later, creating a high-importance channel named
            // after the notification's channel id. For an existing id, the platform keeps the
            // channel's current settings.
            if (DeviceHelper.isOreo()){
                NotificationChannel channel = new NotificationChannel(notification.getChannelId(), notification.getChannelId(), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            // Issues the notification.
            notificationManager.notify(id.intValue(), notification);
        }
    }
    private PrireRoApplication getApp() { return PrireRoApplication.getInstance(); }
    //endregion

    //region [ Building notifications ]
    @NonNull
    public NotificationCompat.Builder getNotificationBuilder(String title, String message, Context context) {
        return getNotificationBuilder(Priority.DEFAULT, title, message);
    }

    @NonNull
    public NotificationCompat.Builder getNotificationBuilder(@NotNull Priority priority, String title, String message) {
        return getNotificationBuilder(priority, title, message, null);
    }

    @NonNull
    public NotificationCompat.Builder getNotificationBuilder(String title, String message, List<String> urls, TargetEventInfo target) {
        // When urls is non-null, target is dereferenced, so it must not be null in that case.
        Bundle extras = null;
        if (urls != null) {
            extras = new Bundle();
            extras.putStringArrayList("notification_urls", new ArrayList<String>(urls));
            extras.putString("event_id", target.getEventId());
            extras.putString("person_id", target.getPersonId());
        }
        return getNotificationBuilder(Priority.DEFAULT, title, message, extras);
    }

    /**
     * message must be non-null because its title and body are read. Extras are attached only when
     * a target is given, and HIGH priority adds vibration.
     */
    @NonNull
    public NotificationCompat.Builder getNotificationBuilder(MessageInfo message, AppScriptInfo scriptInfo, TargetEventInfo target) {
        Bundle extras = null;
        if (null != target) {
            extras = new Bundle();
            extras.putString("event_id", target.getEventId());
            extras.putString("person_id", target.getPersonId());
            extras.putSerializable("app_script", scriptInfo);
            extras.putSerializable("message_info", message);
        }
        return getNotificationBuilder(Priority.HIGH, message.getTitle(), message.getBody(), extras);
    }

    @NonNull
    public NotificationCompat.Builder getLiveNotificationBuilder(String title, String message, NotificationContent<LiveAppScriptContent.LiveAppScriptsData> scriptContent){
        Bundle extras = null;
        if (null != scriptContent) {
            extras = new Bundle();
            extras.putString("event_id", scriptContent.getEventId());
            extras.putString("person_id", scriptContent.getPersonId());
            // Marks the intent as a live-interactivity tap for the receiving activity.
            extras.putBoolean("live_interactivity", Boolean.TRUE);
        }
        return getNotificationBuilder(Priority.HIGH, title, message, extras);
    }

    @NonNull
    public NotificationCompat.Builder getNotificationBuilder(@NotNull Priority priority, String title, String message, Bundle extras) {
        Context context = getApp();
        // Every notification opens PrireRoActivity with this fixed action; the extras are what
        // tell the notification types apart.
        Intent notificationIntent = new Intent(context, PrireRoActivity.class);
        notificationIntent.setAction("com.prirero.android.notification");
        if(extras != null) {
            notificationIntent.putExtras(extras);
        }
        // Together these flags reuse a PrireRoActivity instance already in the task instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A random request code keeps each PendingIntent distinct, so one notification's extras
        // are not overwritten by another's. FLAG_CANCEL_CURRENT discards any matching earlier
        // intent.
        PendingIntent intent = PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The channel id is the app branding string. It is set here and again below, and
        // displayNotification creates the channel from it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, getApp().getAppBranding())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setSmallIcon(R.drawable.android_notification_icon_prirero)
                .setTicker(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        notificationBuilder.setChannelId(getApp().getAppBranding());
        notificationBuilder.setWhen(System.currentTimeMillis());

        // Sets the priority last, and for MAX or HIGH also the sound or vibration.
        return priority.applyToBuilder(notificationBuilder);
    }
    //endregion

    //region [ Cancelling notifications ]
    public void cancelNotification(NotificationContent<LiveAppScriptContent.LiveAppScriptsData> scriptContent){
        int notificationId = getPerEventNotificationId(scriptContent.getEventId(), scriptContent.getPersonId());
        cancelNotification(notificationId);
    }
    public void cancelNotification(String stringId) {
        // Uses the same hashing as display, so the string id used to show a notification cancels
        // it.
        cancelNotification(toIntegerId(stringId).intValue());
    }
    public void cancelNotification(int intId) {
        NotificationManager notificationManager = (NotificationManager)getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(intId);
    }
    //endregion

    //region [ Running push AppScripts ]
    public void runAppScript(AppScriptInfo appScript) {
        runAppScript(appScript, null, null);
    }

    public void runAppScript(AppScriptInfo appScript, String extraDataKey, Object extraData) {
        // Throws before the executor is reached when appScript is null.
        Verify.verifyNotNull(appScript);
        // Both callbacks only log; script failures are not passed back to the caller.
        AsExecutor.getInstance().runScript(appScript, extraDataKey, extraData, new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object res) {
                PrireRoLog.v(TAG, "Successfully executed push AppScript: " + appScript.getJsPath());
            }
            @Override
            public void onErrorResult(Throwable exception) {
                PrireRoLog.e(TAG, "Error at pushed AppScript: " + appScript, exception);
            }
        });
    }
    //endregion

    //region [ Helpers ]
    @Nullable
    public Integer toIntegerId(String nonNumericOrEmptyId) {
        // Any non-empty string maps to its String.hashCode, which can be negative, and different
        // strings can share a value.
        return !Strings.isNullOrEmpty(nonNumericOrEmptyId) ? nonNumericOrEmptyId.hashCode() : null;
    }
    //endregion

    public enum Priority{
        /**
         * Each constant pairs the support-library priority with the lowercase name used in
         * payloads.
         */
        MAX(NotificationCompat.PRIORITY_MAX,"max"),
        HIGH(NotificationCompat.PRIORITY_HIGH,"high"),
        DEFAULT(NotificationCompat.PRIORITY_DEFAULT,"default"),
        LOW(NotificationCompat.PRIORITY_LOW,"low");

        private final int sdkPriorityValue;
        private final String contractStringValue;

        Priority(int sdkPriorityValue, String contractStringValue){
            this.sdkPriorityValue = sdkPriorityValue;
            this.contractStringValue = contractStringValue;
        }
        /**
         * Exact, case-sensitive match on the payload name; null or unknown names such as "High"
         * give DEFAULT.
         */
        public static Priority fromString(String priorityName){
            for(Priority p : Priority.values()){
                if(p.contractStringValue.equals(priorityName)){
                    return p;
                }
            }
            return DEFAULT;
        }

        /**
         * MAX also gets the default notification sound and HIGH also gets vibration; DEFAULT and
         * LOW only set the priority.
         */
        public NotificationCompat.Builder applyToBuilder(NotificationCompat.Builder builder){
            builder.setPriority(sdkPriorityValue);
            if(sdkPriorityValue == NotificationCompat.PRIORITY_MAX){
                Uri defSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(defSound);
            } else if(sdkPriorityValue == NotificationCompat.PRIORITY_HIGH){
                long[] pattern = {200, 200, 200, 200}; //wait, vibrate, wait, vibrate
                builder.setVibrate(pattern);
            }
            return builder;
        }
    }
}
