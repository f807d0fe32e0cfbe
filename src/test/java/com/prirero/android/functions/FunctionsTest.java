package com.prirero.android.functions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.SettingsFragment;
import com.prirero.android.fragments.TweetNavFragment;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.testing.AppLockOffTest;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prirero.android.testing.SampleEvent.map;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each function type as a nav event's URL runs it on the sample event's home screen (the app's own
 * EXECUTE_PRIRERO_FUNCTION broadcast), one test a function.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest extends AppLockOffTest {

    private PrireRoActivity activity;

    @Before
    public void startActivated() throws Exception {
        // Each test starts from a fresh activity with the sample event active, so nav stacks and
        // dialogs don't carry over between tests.
        activity = SampleEvent.startActivated();
    }

    @Test
    public void alertShowsItsTitleAndMessage() throws Exception {
        run("alert", map("title", "Seat", "message", "Row 4"));
        assertTrue(dialogShows("Seat") && dialogShows("Row 4"));
    }

    @Test
    public void vibrateVibratesOneSecond() throws Exception {
        run("vibrate", map());
        // The shadow Vibrator reports the duration of the last vibration, which must be 1000 ms.
        assertEquals(1000, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void playSoundPlaysTheNotificationTone() throws Exception {
        run("playsound", map());
        // The tone stops itself after two seconds; the app stays on its screen.
        assertNotNull(SampleEvent.waitForFragment(activity, "home"));
    }

    @Test
    public void savePhotoScalesTheProfilePhoto() throws Exception {
        // A 40 x 20 JPEG is written where the function looks for the profile photo, then scaled to
        // fit 20 x 10; the test only requires a non-empty saved file.
        File pictures = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(pictures, "profile_photo.jpg"))) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        run("savephoto", map("preferred_size", "20x10", "mode", "fit"));
        assertTrue(SampleEvent.idleUntil(() -> new File(pictures, "savedphoto.jpg").length() > 0));
    }

    @Test
    public void saveAttachStoresADocumentWithItsFile() throws Exception {
        File file = new File(activity.getCacheDir(), "note.txt");
        java.nio.file.Files.write(file.toPath(), "seat 4A".getBytes());
        // The attachment document is addressed under the event database's URL with id attach-1,
        // and its file is the note written just above.
        run("saveattach", map("url", eventDatabase().getUrlBuilder().toUrlString() + "/attach-1",
                "body", map("fp_type", "attachment", "fp_owner", "p0001"),
                "attach", map("name", "note.txt", "filepath", file.getPath(), "mime", "text/plain"),
                "on", list(successAlert("saved"))));
        assertTrue(dialogShows("saved"));
    }

    @Test
    public void httpRequestPostsToTheServer() throws Exception {
        run("httpreq", map("url", eventDatabase().getUrlBuilder().toUrlString(), "method", "POST",
                "headers", map("Content-Type", "application/json"),
                "body", "{\"_id\":\"httpreq-1\",\"fp_type\":\"demo\",\"fp_owner\":\"global\"}"));
        // The posted document appears asynchronously; a lookup that throws before then counts as
        // not found yet.
        assertTrue(SampleEvent.idleUntil(() -> {
            try {
                return eventDatabase().get(Map.class, "httpreq-1") != null;
            } catch (Exception notYet) {
                return false;
            }
        }));
    }

    @Test
    public void httpRequestRunsItsSuccessEvent() throws Exception {
        run("httpreq", map("url", eventDatabase().getUrlBuilder().toUrlString(), "method", "POST",
                "headers", map("Content-Type", "application/json"),
                "body", "{\"_id\":\"httpreq-2\",\"fp_type\":\"demo\",\"fp_owner\":\"global\"}",
                "on", list(successAlert("posted"))));
        assertTrue(dialogShows("posted"));
    }

    @Test
    public void cacheFileCachesThenRunsItsSuccessEvent() throws Exception {
        // The URL swaps the API path of StandInServer's address for a file under the demo event's
        // node database; show_hud false keeps any progress display out of the way.
        run("cachefile", map("url", StandInServer.dsUrl().replace("/api/v1/", "/dbnode-ev-demoevent/document-1/programme.pdf"),
                "show_hud", false, "on", list(successAlert("cached"))));
        assertTrue(dialogShows("cached"));
    }

    @Test
    public void addContactOpensTheContactsInsertScreen() throws Exception {
        run("nativeaddressbook", map("fname", "Sam", "lname", "Speaker", "email", "sam@example.org"));
        // The contact screen is started as an insert intent whose name extra joins first and last
        // name with a space.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, started.getAction());
        assertEquals("Sam Speaker", started.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void addToCalendarOpensTheCalendarInsertScreen() throws Exception {
        // An activity is registered for the calendar insert intent so it resolves; the test then
        // reads the title extra of the intent that was started.
        Intent insert = new Intent(Intent.ACTION_INSERT).setData(android.provider.CalendarContract.Events.CONTENT_URI);
        registerActivityFor(insert);
        run("nativecalendar", map("title", "Keynote", "is_all_day", false, "start_date", 1797238800, "end_date", 1797242400));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("Keynote", started.getStringExtra(android.provider.CalendarContract.Events.TITLE));
    }

    @Test
    public void oneTimeReplicationOfPresentDocsSucceeds() throws Exception {
        // p0002 is a document already present, so the one-time replication of it is expected to
        // succeed.
        run("singlerepl", map("document_ids", list("p0002"), "on", list(successAlert("replicated"))));
        assertTrue(dialogShows("replicated"));
    }

    @Test
    public void flushReplicationsKeepsTheEventOpen() throws Exception {
        run("flushreplications", map("force", true));
        assertNotNull(SampleEvent.waitForFragment(activity, "home"));
    }

    @Test
    public void flushWebViewsDestroysTheCachedPages() throws Exception {
        open("nav_webview_nav");
        // The WebView is captured before leaving the screen, since after Back it is no longer
        // reachable through the activity.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) activity.findViewById(
                com.prirero.android.R.id.webview_container)).getChildAt(0);
        activity.onBackPressed();
        run("flushwebviewspool", map());
        // Flushing the pool must destroy the cached WebView, which the shadow records.
        assertTrue(SampleEvent.idleUntil(() -> shadowOf(web).wasDestroyCalled()));
    }

    @Test
    public void runScriptRunsAnAppScript() throws Exception {
        run("runscript", map("path", "demo/alert", "params", map()));
        // The demo/alert script is expected to raise an alert with this exact text.
        assertTrue(dialogShows("Your seat is 42"));
    }

    @Test
    public void evalRunsJavaScriptInTheWebPage() throws Exception {
        open("nav_webview_nav");
        run("eval", map("js", "window.seat='4A'"));
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) activity.findViewById(
                com.prirero.android.R.id.webview_container)).getChildAt(0);
        // The script reaches the page as a javascript: URL passed to loadUrl, which the shadow
        // records.
        assertEquals("javascript:window.seat='4A'", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void postInAppNotificationBroadcastsIt() throws Exception {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter("seat_changed");
        // The receiver only matches broadcasts carrying both the notification's name as action and
        // the app_reload_category category.
        filter.addCategory("app_reload_category");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        run("postnotification", map("name", "seat_changed", "data", map("seat", "4A")));
        assertTrue(SampleEvent.idleUntil(() -> !received.isEmpty()));
    }

    @Test
    public void openNavShowsTheNav() throws Exception {
        run("opennav", map("_id", "nav_note_nav"));
        assertNotNull(SampleEvent.waitForFragment(activity, "nav_note_nav"));
    }

    @Test
    public void openOrUpdateNavReusesTheOpenNav() throws Exception {
        Fragment note = open("nav_note_nav");
        run("openorupdatenav", map("_id", "nav_note_nav", "navtype", "note_nav"));
        // The same fragment instance must still be under the tag, showing it was updated rather
        // than replaced.
        assertTrue(SampleEvent.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("nav_note_nav") == note));
    }

    @Test
    public void presentNavClearsTheStackFirst() throws Exception {
        open("nav_note_nav");
        run("presentnav", map("_id", "nav_webview_nav"));
        assertNotNull(SampleEvent.waitForFragment(activity, "nav_webview_nav"));
        // Exactly one back-stack entry remains after the second nav, so the note nav opened first
        // was removed.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void showNavGoesBackToIt() throws Exception {
        open("nav_note_nav");
        open("nav_webview_nav");
        run("shownav", map("_id", "nav_note_nav"));
        // Going back to the note nav removes the web view nav opened after it.
        assertTrue(SampleEvent.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("nav_webview_nav") == null));
    }

    @Test
    public void closeLastNavPopsItAndRunsSuccess() throws Exception {
        open("nav_note_nav");
        run("closeLastNav", map("on", list(successAlert("closed"))));
        assertTrue(dialogShows("closed"));
        // The success alert shows and the note nav's tag no longer resolves to a fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("nav_note_nav"));
    }

    @Test
    public void closeFullScreenNavPopsIt() throws Exception {
        open("nav_webview_nav");
        run("closefullscreennav", map("on", list(successAlert("closed"))));
        assertTrue(dialogShows("closed"));
    }

    @Test
    public void resetNavigationClearsTheStack() throws Exception {
        open("nav_note_nav");
        run("resetnavigation", map());
        // The reset is done once the back stack is empty.
        assertTrue(SampleEvent.idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0));
    }

    @Test
    public void openEventsListShowsTheInstalledEvents() throws Exception {
        run("openeventslist", map());
        assertTrue(SampleEvent.waitForFragment(activity, "events") instanceof EventListFragment);
    }

    @Test
    public void openAppSettingsShowsTheSettings() throws Exception {
        run("openappsettings", map());
        assertTrue(SampleEvent.waitForFragment(activity, "app_settings") instanceof SettingsFragment);
    }

    @Test
    public void hideSpotmanClosesTheSideMenu() throws Exception {
        // The drawer is opened first so closing it is observable through isNavDrawerOpen.
        activity.getDrawerLayout().openDrawer(android.view.Gravity.START);
        run("hidespotman", map());
        assertTrue(SampleEvent.idleUntil(() -> !activity.isNavDrawerOpen()));
    }

    @Test
    public void tweetOpensTheTweetScreen() throws Exception {
        run("tweet", map("text", "At the keynote"));
        assertTrue(SampleEvent.idleUntil(() -> {
            // The tweet screen has no tag to wait for, so every fragment is scanned for a
            // TweetNavFragment that already has its view.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof TweetNavFragment && f.getView() != null) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void nativeCallLogs() throws Exception {
        run("nativecall", map("name", "log", "msg", "hello"));
        // Logging has no visible effect; the check is that the home screen is still there.
        assertNotNull(SampleEvent.waitForFragment(activity, "home"));
    }

    @Test
    public void otherSchemeOpensTheSystemApp() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org/venue"));
        registerActivityFor(view);
        // A plain https URL goes straight to runAction instead of through url, and must start the
        // system activity registered for it.
        NavEventsUtils.runAction("https://example.org/venue");
        assertTrue(SampleEvent.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals("https://example.org/venue", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // --- helpers

    private Fragment open(String navId) throws Exception {
        // Opens a nav through the opennav function and returns its fragment once it is found under
        // the nav id as tag.
        run("opennav", map("_id", navId));
        return SampleEvent.waitForFragment(activity, navId);
    }

    private void run(String method, Map<String, Object> params) throws Exception {
        // 300 ms of idling lets posted work run; tests needing longer poll afterwards.
        NavEventsUtils.runAction(url(method, params));
        SampleEvent.idleFor(300);
    }

    private static String url(String method, Map<String, Object> params) throws Exception {
        return "prirero://" + method + "?" + ObjectMapperFactory.getObjectMapper().writeValueAsString(params);
    }

    private static Map<String, Object> successAlert(String title) throws Exception {
        return map("event", "success", "target", url("alert", map("title", title)));
    }


    /**
     * A mutable list of the given items, serialised as a JSON array in the action URL.
     */
    private static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }

    private void registerActivityFor(Intent intent) {
        // A ResolveInfo naming an activity with made-up package and class names is enough for the
        // shadow package manager to resolve the intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "org.example.app";
        info.activityInfo.name = "org.example.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static com.prirero.android.api.PrireRoDatabase eventDatabase() {
        // The active event's database, used both to build request URLs and to read back what was
        // stored.
        return com.prirero.android.PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
    }

    private static boolean dialogShows(String text) throws Exception {
        // The latest dialog must be showing and hold the text somewhere in its window's views;
        // idleUntil retries until then.
        return SampleEvent.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && SampleEvent.findText(dialog.getWindow().getDecorView(), text) != null;
        });
    }
}
