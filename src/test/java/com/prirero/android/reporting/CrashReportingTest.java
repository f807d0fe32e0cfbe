package com.prirero.android.reporting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import static com.prirero.android.lock.AppLockTest.get;
import static com.prirero.android.lock.AppLockTest.prefs;
import static com.prirero.android.lock.AppLockTest.start;
import static com.prirero.android.lock.AppLockTest.waitUntil;
import static org.junit.Assert.assertTrue;

/**
 * Crash reports reach the reporter's server: the app's DSN setting points at the stand-in server,
 * which keeps what arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {

    private static final AtomicReference<Throwable> handedOn = new AtomicReference<>();
    private static String reports;

    @BeforeClass
    public static void pointTheReporterAtTheStandIn() throws Exception {
        StandInServer.start();
        URL server = new URL(StandInServer.dsUrl());
        // The address the reports are read back from: the same host and port as the DSN, with the
        // DSN's project 1 in the path.
        reports = "http://" + server.getHost() + ":" + server.getPort() + "/api/1/store/";
        // Set before each test's application is created, so the app reads this DSN at start. The
        // query options ask for synchronous, uncompressed sending, so the first test can read the
        // report as text right after join without waiting.
        System.setProperty(PrireRoApplication.REPORTING_DSN_PROPERTY, "http://key:secret@" + server.getHost()
                + ":" + server.getPort() + "/1?raven.async=false&raven.compression=false");
        // Android's runtime has a default handler before the app starts; the app's handler passes crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.set(error));
    }

    @After
    public void close() {
        SampleEvent.closeApp();
    }

    @Test
    public void aCrashIsReportedThenHandedOn() throws Exception {
        // Turns the app lock off before the start, so no lock screen stands in the way.
        prefs().edit().putBoolean("disableAppLock", true).commit();
        start("tta://act?DEMO2026");
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("seat map crashed");
        });
        crashing.start();
        // Joining makes sure the uncaught-exception handlers have finished before the assertions.
        crashing.join();

        assertTrue(get(reports).contains("seat map crashed"));
        // Proves the app's handler handed the same error on to the handler installed before the
        // app started.
        assertTrue(handedOn.get().getMessage().equals("seat map crashed"));
    }

    @Test
    public void aRefusedActivationCodeIsReportedAsAHandledError() throws Exception {
        prefs().edit().putBoolean("disableAppLock", true).commit();
        start("tta://act?DEM0000");

        // Polled because this handled error is sent while the app runs, with no thread to join.
        assertTrue(waitUntil(() -> get(reports).contains("\"level\":\"warning\"")
                && get(reports).contains("BackEndException")));
    }
}
