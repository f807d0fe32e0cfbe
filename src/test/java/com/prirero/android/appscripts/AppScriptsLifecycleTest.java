package com.prirero.android.appscripts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.functions.RxCache;
import com.prirero.android.models.AppScripts;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.utils.BottomNavUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/**
 * The sample event's lifecycle scripts (_on_load once its scripts are loaded, _on_show when the
 * app comes back to the front) and a script's alert, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScriptsLifecycleTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Each test assigns it first; leaveTheApp stops it after the test.
     */
    private PrireRoActivity activity;

    /** The app keeps its activity's state in statics: the next test's start must not find this one still shown. */
    @After
    public void leaveTheApp() {
        // The bottom bar is kept in a static: the next start would remove it from this activity's screen.
        BottomNavUtils.remove(activity.getSupportFragmentManager());
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(activity);
    }

    @Test
    public void onLoadScriptRunsWhenTheEventsScriptsLoad() throws Throwable {
        activity = SampleEvent.startActivated();

        // The value the sample's _on_load caches.
        assertEquals("demoevent", waitForCached("lifecycle_loaded"));
    }

    @Test
    public void onShowScriptRunsWhenTheAppComesBack() throws Throwable {
        activity = SampleEvent.startActivated();
        // The scripts stay loaded from an earlier start of this JVM, so its first show may have run already.
        RxCache.Scripts.getCacheProvider("lifecycle_shown").evict().blockingGet();
        // The user leaves the app and comes back.
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(activity);
        // Coming back to the front is what should run _on_show.
        ShadowInstrumentation.getInstrumentation().callActivityOnStart(activity);

        // The value the sample's _on_show caches.
        assertEquals("shown after 0 s", waitForCached("lifecycle_shown"));
    }

    @Test
    public void newRevisionRunsTheOldOnUnloadThenItsOwnOnLoad() throws Throwable {
        activity = SampleEvent.startActivated();
        // Waits for the first load before evicting, so a late first _on_load cannot refill the key
        // and pass the test without the new revision.
        waitForCached("lifecycle_loaded");
        RxCache.Scripts.getCacheProvider("lifecycle_loaded").evict().blockingGet();
        // The organiser saves the scripts again on the node: a new revision, whose arrival runs the old one's _on_unload
        // (a post to the node, then a cache write) and then its own _on_load.
        assertEquals(201, StandInServer.editNodeDoc("appscripts", doc -> doc));
        // A push with flushrepl tells the app to sync at once.
        ServiceManager.getInstance().flushReplications();

        // Refilled only by the new revision's _on_load, since the old value was evicted.
        assertEquals("demoevent", waitForCached("lifecycle_loaded"));
        // Written by the old revision's _on_unload after its post to the node.
        assertEquals("posted", waitForCached("lifecycle_unloaded"));
    }

    @Test
    public void alertShowsAndItsButtonRunsTheScriptsAction() throws Throwable {
        activity = SampleEvent.startActivated();
        // Holds the result string or the error; stays null until the script answers.
        AtomicReference<Object> tapped = new AtomicReference<>();
        AsExecutor.getInstance().runScript(AppScripts.INSTANCE.getJsSourceCode("demo/alert"), null, "demo/alert",
                new OnScriptExecutedCallBack() {
                    @Override
                    public void onSuccessResult(Object result) {
                        tapped.set(result.toString());
                    }

                    @Override
                    public void onErrorResult(Throwable error) {
                        tapped.set(error);
                    }
                });

        // The tag the script's alert is shown under.
        DialogFragment alert = (DialogFragment) SampleEvent.waitForFragment(activity, "alert_dialog");
        AlertDialog dialog = (AlertDialog) alert.getDialog();
        assertEquals("Your seat is 42", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The tap should make the script answer with the text checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled, as the tap's callback runs there; 10 s at most.
        long deadline = System.currentTimeMillis() + 10000;
        while (tapped.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("OK tapped", tapped.get());
    }

    /** What the data cache holds under that key, read by a script; waits for a lifecycle script to put it. */
    private static Object waitForCached(String key) throws Throwable {
        // Null until a lifecycle script has put the key; polls every 50 ms for up to 10 s, then
        // gives null, which fails the caller's check.
        long deadline = System.currentTimeMillis() + 10000;
        Object cached = AppScriptsTest.runScript("demo/cached", AppScriptsTest.params("key", key));
        while (cached == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            cached = AppScriptsTest.runScript("demo/cached", AppScriptsTest.params("key", key));
        }
        return cached;
    }
}
