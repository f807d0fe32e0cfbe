package com.prirero.android.testing;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests that run with the app lock off (the diagnostics screen's switch).
 */
public abstract class AppLockOffTest extends StandInAppTest {

    @BeforeClass
    public static void installLastHandler() {
        // A device's runtime has a last handler for uncaught exceptions; the app hands them on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // The lambda may throw only unchecked exceptions, so a checked one is wrapped.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        });
    }

    @Before
    public void appLockOff() {
        // commit, unlike apply, writes synchronously, so the setting is stored before the test
        // starts the app.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("disableAppLock", true).commit();
    }
}
