/*
 * Every test starts the app activated and hands a JSON payload to CloudMessagingService through
 * push(), in the json_content extra of a GCM RECEIVE intent. It then waits for the effect that the
 * payload's notification_type selects: a system notification, the script run when that
 * notification is tapped, a broadcast to in-app listeners, or the event's removal followed by a
 * dialog. The last test takes the job that the event's config scheduled and starts the job service
 * with it by hand. notifications() reads what Robolectric's NotificationManager shadow recorded,
 * which Robolectric resets between tests, so each count covers only the current test.
 */
package com.prirero.android.services.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.prirero.android.metadata.BundleKeys;
import com.prirero.android.models.MeDoc;
import com.prirero.android.services.job.PrireRoJobService;
import com.prirero.android.testing.AppLockOffTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.prirero.android.lock.AppLockTest.startActivated;
import static com.prirero.android.lock.AppLockTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * Pushes for the activated sample event, delivered to the push service as GCM delivers them, and a
 * local notification that the event schedules.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends AppLockOffTest {

    @Test
    public void displayNotificationIsShown() throws Exception {
        startActivated();
        // The message's title and body make up the notification; its body, Hall B, is checked as
        // the content text below.
        push("{\"notification_type\":\"display_notification\",\"eid\":\"demoevent\",\"pid\":\"p0001\",\"data\":{"
                + "\"notification_group_id\":\"7\",\"notification_app_script\":{\"path\":\"demo/context\"},"
                + "\"message\":{\"title\":\"Room change\",\"body\":\"Hall B\"}}}");

        // Exactly one notification is expected: a duplicate post would take the size to 2 and the
        // wait would fail.
        assertTrue(waitUntil(() -> notifications().size() == 1));
        assertEquals("Hall B", shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void tappingTheNotificationRunsItsScript() throws Exception {
        // The controller is kept so that the tap's intent can be delivered to the running
        // activity.
        ActivityController<PrireRoActivity> app = startActivated();
        push("{\"notification_type\":\"display_notification\",\"eid\":\"demoevent\",\"pid\":\"p0001\",\"data\":{"
                + "\"notification_group_id\":\"8\",\"notification_app_script\":{\"path\":\"demo/alert\"},"
                + "\"message\":{\"title\":\"Seat\",\"body\":\"Tap for your seat\"}}}");
        assertTrue(waitUntil(() -> notifications().size() == 1));

        // Robolectric's PendingIntent shadow yields the Intent the notification wraps, and
        // newIntent hands that Intent to the running activity as the tap, instead of firing the
        // PendingIntent.
        app.newIntent(shadowOf(notifications().get(0).contentIntent).getSavedIntent());

        // The demo/alert script that the notification carries is expected to open the alert_dialog
        // fragment.
        assertTrue(waitUntil(() -> app.get().getSupportFragmentManager().findFragmentByTag("alert_dialog") != null));
    }

    @Test
    public void inAppNotificationReachesTheAppsListeners() throws Exception {
        startActivated();
        // A holder that the anonymous receiver fills on delivery; the local variable itself has to
        // stay effectively final.
        AtomicReference<Intent> received = new AtomicReference<>();
        // As the app's reload receivers listen: the notification's name, in the app-reload category.
        IntentFilter filter = new IntentFilter("agenda_changed");
        // An intent matches a filter only if the filter contains all of the intent's categories,
        // so without app_reload_category a broadcast in that category would never arrive here.
        filter.addCategory("app_reload_category");
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(intent);
            }
        }, filter);
        // The outer data gives the notification's name, which the filter expects as the
        // broadcast's action, and an inner data map, which the listeners receive as the data
        // extra.
        push("{\"notification_type\":\"in_app_notification\",\"eid\":\"demoevent\",\"pid\":\"p0001\",\"data\":{"
                + "\"notification_name\":\"agenda_changed\",\"data\":{\"session\":\"s1\"}}}");

        assertTrue(waitUntil(() -> received.get() != null));
        // The extra is read back as a HashMap; any other Serializable type would fail the cast,
        // not the comparison.
        assertEquals("s1", ((HashMap<?, ?>) received.get().getSerializableExtra("data")).get("session"));
    }

    @Test
    public void eventRemovalRemovesTheEventAndTellsTheUser() throws Exception {
        ActivityController<PrireRoActivity> app = startActivated();
        push("{\"notification_type\":\"event_removal\",\"eid\":\"demoevent\",\"pid\":\"p0001\",\"data\":{"
                + "\"message\":{\"title\":\"Removed\",\"body\":\"The event has ended\"}}}");

        // Reads the me document with getMeDocSync, not the cached copy, and waits until
        // demoevent's p0001 entry is gone.
        assertTrue(waitUntil(() -> MeDoc.getMeDocSync().getEvent("demoevent", "p0001") == null));
        // The removal ends by telling the user; until then it still tears down what the next start uses.
        assertTrue(waitUntil(() -> app.get().getSupportFragmentManager().findFragmentByTag("simple_dialog") != null));
        // The dialog's MESSAGE argument carries the push's body text.
        assertEquals("The event has ended", app.get().getSupportFragmentManager().findFragmentByTag("simple_dialog")
                .getArguments().getString(BundleKeys.Fragment.SimpleDialog.MESSAGE));
    }

    @Test
    public void scheduledLocalNotificationShowsWhenItsTimeComes() throws Exception {
        ActivityController<PrireRoActivity> app = startActivated();
        JobScheduler scheduler = (JobScheduler) PrireRoApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The sample event's config schedules one notification (for 2030).
        assertTrue(waitUntil(() -> scheduler.getAllPendingJobs().size() == 1));
        // The only pending job; its id and extras are what the job service receives below.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // The activity is paused and stopped first, so the job runs with the app out of the
        // foreground.
        app.pause().stop();

        // The time has come: Android starts the app's job service with the job's extras.
        JobParameters parameters = ReflectionHelpers.callConstructor(JobParameters.class,
                from(IBinder.class, null), from(String.class, null), from(int.class, job.getId()),
                from(PersistableBundle.class, job.getExtras()), from(Bundle.class, new Bundle()),
                from(ClipData.class, null), from(int.class, 0), from(boolean.class, false),
                from(boolean.class, false), from(boolean.class, false), from(Uri[].class, null),
                from(String[].class, null), from(Network.class, null));
        // JobParameters has no public constructor, so it is built reflectively above, and its
        // argument list must match the constructor of the Android version the test runs on, or
        // callConstructor fails. Only the job's id and extras carry values. setupService creates
        // the service, and onStartJob is then called directly, as the system would call it when
        // the job's time comes.
        Robolectric.setupService(PrireRoJobService.class).onStartJob(parameters);

        assertTrue(waitUntil(() -> notifications().size() == 1));
        // The title comes from the notification that the event's config schedules.
        assertEquals("Keynote", shadowOf(notifications().get(0)).getContentTitle().toString());
    }

    /**
     * Each call builds a new service instance, creates it and starts it with flags 0 and start id
     * 1, the way the system starts the service for a delivered message.
     */
    private static void push(String json) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("json_content", json);
        Robolectric.buildService(CloudMessagingService.class, push).create().startCommand(0, 1);
    }

    /**
     * All notifications posted through the application's NotificationManager, as Robolectric's
     * shadow records them. The list is fetched anew on each call, so waitUntil sees posts that
     * arrive later.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) PrireRoApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
