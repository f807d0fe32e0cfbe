package com.prirero.android.testing;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the job tests that start the app against the stand-in server: the server runs before the
 * class, and the app that a test started is closed after it.
 */
public abstract class StandInAppTest {

    /**
     * Runs before each subclass; only the first class in the JVM really starts the server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Closes whatever app the test started, so the next test starts the app afresh.
     */
    @After
    public void closeApp() {
        SampleEvent.closeApp();
    }
}
