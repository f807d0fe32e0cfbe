/*
 * Runs the sample event's app scripts through the app's script executor and checks the value each
 * one passes to done. Each test first gets an activity that was started and activated against the
 * server, which is started once for the class. runScript looks up a script's source by its path in
 * the appscripts document and passes it to runSource. runSource submits the script with a
 * callback, then keeps running the Robolectric main looper until the callback fills a shared slot
 * or 15 seconds pass. A script's error comes back as a thrown Throwable, so the failing-script
 * test catches it. After each test, the bottom bar is removed and the activity stopped, so app
 * statics don't carry this activity into the next test.
 */
package com.prirero.android.appscripts;

import android.util.Base64;

import com.getsentry.raven.Raven;
import com.getsentry.raven.event.EventBuilder;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.models.AppScripts;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.utils.BottomNavUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The sample event's app scripts (its "appscripts" document), each run after the app's start and
 * activation as the app's buttons run a script: by path, on the app's executor.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScriptsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once, before any activity exists, because every test's activated start depends
        // on the server answering.
        StandInServer.start();
    }

    private PrireRoActivity activity;

    @Before
    public void startActivated() throws Exception {
        // Each test gets a newly started and activated activity; leaveTheApp undoes its shown
        // state afterwards.
        activity = SampleEvent.startActivated();
    }

    /** The app keeps its activity's state in statics: the next test's start must not find this one still shown. */
    @After
    public void leaveTheApp() {
        // The bottom bar is kept in a static: the next start would remove it from this activity's screen.
        BottomNavUtils.remove(activity.getSupportFragmentManager());
        // Runs the activity's onStop as the lifecycle would, and only after the bottom bar has
        // left its fragment manager.
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(activity);
    }

    /** Runs the script at that path of the appscripts document; gives what it passes to done. */
    static Object runScript(String path, Map<String, Object> params) throws Throwable {
        // The path is passed on as the script's name as well, and the failing-script test reads it
        // back as the reporter's "script" tag.
        return runSource(AppScripts.INSTANCE.getJsSourceCode(path), path, params);
    }

    /** Runs that script source under that name; gives what it passes to done. */
    static Object runSource(String source, String path, Map<String, Object> params) throws Throwable {
        // Holds either a one-element array wrapping the result or the Throwable the script
        // reported; null means no callback has come yet. Wrapping the result means a script that
        // passes null to done is still told apart from one that never called it.
        AtomicReference<Object> outcome = new AtomicReference<>();
        AsExecutor.getInstance().runScript(source, params, path,
                new OnScriptExecutedCallBack() {
                    @Override
                    public void onSuccessResult(Object result) {
                        outcome.set(new Object[]{result});
                    }

                    @Override
                    public void onErrorResult(Throwable error) {
                        outcome.set(error);
                    }
                });
        // The callbacks can depend on main-looper tasks, so each round runs the queued tasks, then
        // sleeps 10 ms. The loop gives up after 15000 ms of real time.
        long deadline = System.currentTimeMillis() + 15000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // An error is checked before a missing result, so a script that failed is reported with
        // its own error, not as silent.
        if (outcome.get() instanceof Throwable) {
            throw (Throwable) outcome.get();
        }
        if (outcome.get() == null) {
            throw new AssertionError(path + " did not call done");
        }
        // The callback's array is unwrapped here; its single element may be null.
        Object result = ((Object[]) outcome.get())[0];
        // Any CharSequence result becomes a String, so the tests' assertEquals against String
        // literals compares by content. Other results pass through unchanged.
        return result instanceof CharSequence ? result.toString() : result;
    }

    /**
     * Returns a mutable map so a test can add more keys before running the script.
     */
    static Map<String, Object> params(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void scriptSeesTheAppTheDeviceAndTheActivatedEvent() throws Throwable {
        assertEquals("pod android demoevent p0001", runScript("demo/context", null));
    }

    @Test
    public void scriptRequiresALibraryScript() throws Throwable {
        assertEquals("Welcome Ana", runScript("demo/require", params("name", "Ana")));
    }

    @Test
    public void setTimeoutRunsLaterAndClearTimeoutCancels() throws Throwable {
        assertEquals("waited", runScript("demo/timeout", null));
    }

    @Test
    public void scriptInsertsGetsAndFindsADocumentInItsViewOfTheEventDatabase() throws Throwable {
        // nanoTime makes the text different on every run, so a document stored by an earlier run
        // can't match it and change the count the script reports.
        String text = "seat taken " + System.nanoTime();

        assertEquals(text + ", 1 in the view", runScript("demo/db", params("text", text)));
    }

    @Test
    public void docListenerHearsTheDocumentChange() throws Throwable {
        // A fresh id on each run, so the listener is attached to a document no earlier run has
        // changed.
        Map<String, Object> params = params("id", "listened-" + System.nanoTime());
        params.put("text", "moved to Hall B");

        assertEquals("changed: moved to Hall B", runScript("demo/listener", params));
    }

    @Test
    public void scriptReadsTheEventSettings() throws Throwable {
        assertEquals("en, Hall A", runScript("demo/settings", null));
    }

    @Test
    public void mustacheRendersTheScriptsValues() throws Throwable {
        assertEquals("Welcome in Hall A", runScript("demo/mustache", null));
    }

    @Test
    public void i18nTranslatesWithTheEnglishFallback() throws Throwable {
        assertEquals("Programm, Agenda", runScript("demo/i18n", null));
    }

    @Test
    public void dataCacheGivesBackWhatWasPut() throws Throwable {
        assertEquals("row 4", runScript("demo/caches", null));
    }

    @Test
    public void dataCacheGivesBackJsonTextAsAnObject() throws Throwable {
        // An inline script, run by runSource under a made-up path, so the appscripts document need
        // not hold it. It puts JSON text in the data cache, then, inside the put's callback, reads
        // it back through object() and takes the row field.
        String script = "function (context, params, done) {\n"
                + "  var cache = context.event.caches.data;\n"
                + "  cache.put('seat_json', '{\"row\": 4}', function (err) {\n"
                + "    if (err) { done(err); return; }\n"
                + "    done(null, 'row ' + cache.get('seat_json').object().row);\n"
                + "  });\n"
                + "}";

        assertEquals("row 4", runSource(script, "demo/caches_json", null));
    }

    @Test
    public void cryptoDecryptsWhatItEncrypted() throws Throwable {
        // A new RSA key pair on each run. Both keys go to the script as Base64 of their encoded
        // forms, with NO_WRAP so the text holds no line breaks.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Map<String, Object> params = params("message", "seat 42");
        params.put("publicKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        params.put("privateKey", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));

        assertEquals("seat 42", runScript("demo/crypto", params));
    }

    @Test
    public void nodeRequestReachesTheActiveEventsNode() throws Throwable {
        assertEquals("200", runScript("demo/node", null));
    }

    @Test
    public void virtualBeaconTakesTheScriptsMajorAndMinor() throws Throwable {
        assertEquals("created", runScript("demo/beacon", null));
    }

    @Test
    public void thrownErrorReachesTheCallerAndTheAppScriptsReporter() throws Throwable {
        // Set by the builder helper when the reporter builds an event for this test's script.
        AtomicReference<String> reported = new AtomicReference<>();
        // The app-scripts reporter's client is the last one the application made.
        Raven.getStoredInstance().addBuilderHelper((EventBuilder event) -> {
            // Only events tagged with this script's path count, so a report for any other script
            // leaves the slot empty.
            if ("demo/failing".equals(event.getEvent().getTags().get("script"))) {
                reported.set(event.getEvent().getMessage());
            }
        });
        try {
            // runScript must throw here; fail is reached only if the script's error never came
            // back.
            runScript("demo/failing", null);
            fail("the script's error was lost");
        } catch (Throwable error) {
            assertTrue(error.getMessage(), error.getMessage().contains("no seat left"));
        }
        // The report can be built after the caller has its error, so the test waits up to 5
        // seconds for it. String.valueOf keeps the assertion message readable when no report came.
        long deadline = System.currentTimeMillis() + 5000;
        while (reported.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(reported.get()), String.valueOf(reported.get()).contains("no seat left"));
    }
}
