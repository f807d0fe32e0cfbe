/*
 * Routes app logging through Timber with a tag per call, and switches two outputs on or off: a
 * StethoDebugTree planted in or uprooted from Timber, and Couchbase Lite's Manager logging. Both
 * start disabled when the class loads. setUpLogsPreferences needs the application instance; it
 * ties the two outputs to the "appLogs" and "dbLogs" boolean preferences, so each emitted value
 * re-applies the matching setup. showAppLogs holds the last value applied to the Timber tree.
 */
package com.prirero.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.couchbase.lite.Manager;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.log.StethoDebugTree;

import timber.log.Timber;

/**
 * Class that triggers logging.
 */
public class PrireRoLog {
    /**
     * Starting state for both outputs, and the value used for either preference when nothing is
     * stored.
     */
    private static final boolean IS_AND_LOG_ENABLED_BY_DEFAULT = false;
    private static StethoDebugTree stethoDebugTree;
    private static boolean showAppLogs = IS_AND_LOG_ENABLED_BY_DEFAULT;

    static {
        // One tree instance is kept so later calls can test whether it is in the forest and uproot
        // that same object.
        stethoDebugTree = new StethoDebugTree();
        setUpAppLogs(showAppLogs);
        // With the default of false, Couchbase logging is disabled as soon as the class loads.
        setUpDbLogs(IS_AND_LOG_ENABLED_BY_DEFAULT);
    }

    /**
     * Kept in a static field so the preferences wrapper subscribed to in setUpLogsPreferences
     * stays referenced.
     */
    private static RxSharedPreferences rxPreferences;

    public static boolean isShowAppLogs() {
        return showAppLogs;
    }

    public static void setUpLogsPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                PrireRoApplication.getInstance().getApplicationContext());
        rxPreferences = RxSharedPreferences.create(preferences);
        // Each emitted boolean is applied through setUpAppLogs; a missing key reads as false.
        rxPreferences.getBoolean("appLogs", Boolean.valueOf(IS_AND_LOG_ENABLED_BY_DEFAULT)).asObservable().subscribe(b -> setUpAppLogs(b));
        rxPreferences.getBoolean("dbLogs", Boolean.valueOf(IS_AND_LOG_ENABLED_BY_DEFAULT)).asObservable().subscribe(b -> setUpDbLogs(b));
    }

    private static void setUpAppLogs(Boolean appLogsEnabled) {
        showAppLogs = appLogsEnabled;

        // Checked first so enabling twice does not plant a second copy, and disabling when the
        // tree is absent does not call uproot.
        boolean debugOutputSet = Timber.forest().contains(stethoDebugTree);

        if (appLogsEnabled) {
            if (!debugOutputSet) {
                Timber.plant(stethoDebugTree);
            }
        } else {
            if (debugOutputSet) {
                Timber.uproot(stethoDebugTree);
            }
        }
    }

    private static void setUpDbLogs(Boolean dbLogsEnabled) {
        // No current state is checked here, so each emission re-applies the Manager setting.
        if (dbLogsEnabled) {
            Manager.enableAllWarnLogs();
        } else {
            Manager.disableAllLogs();
        }
    }

    /**
     * Every logging overload is synchronized on the class, so the Timber.tag call and the log call
     * after it are not interleaved with another thread logging through this class. Output goes
     * only to trees planted in Timber, such as the Stetho tree when app logs are on.
     */
    public static synchronized void v(String tag, String log) {
        Timber.tag(tag).v(log);
    }

    public static synchronized void v(String tag, String log, Exception e) {
        Timber.tag(tag).v(e, log);
    }

    public static synchronized void v(String tag, String log, Throwable t) {
        Timber.tag(tag).v(t, log);
    }

    public static synchronized void d(String tag, String log) {
        Timber.tag(tag).d(log);
    }

    public static synchronized void d(String tag, String log, Exception e) {
        Timber.tag(tag).d(e, log);
    }

    public static synchronized void d(String tag, String log, Throwable t) {
        Timber.tag(tag).d(t, log);
    }

    public static synchronized void i(String tag, String log) {
        Timber.tag(tag).i(log);
    }

    public static synchronized void i(String tag, String log, Exception e) {
        Timber.tag(tag).i(e, log);
    }

    public static synchronized void i(String tag, String log, Throwable t) {
        Timber.tag(tag).i(t, log);
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static synchronized void w(String tag, Throwable tr) {
        Timber.tag(tag).w(tr);
    }

    public static synchronized void w(String tag, String log) {
        Timber.tag(tag).w(log);
    }

    public static synchronized void w(String tag, String log, Exception e) {
        Timber.tag(tag).w(e, log);
    }

    public static synchronized void w(String tag, String log, Throwable t) {
        Timber.tag(tag).w(t, log);
    }

    public static synchronized void e(String tag, String log) {
        Timber.tag(tag).e(log);
    }

    public static synchronized void e(String tag, String log, Exception e) {
        Timber.tag(tag).e(e, log);
    }

    public static synchronized void e(String tag, String log, Throwable t) {
        Timber.tag(tag).e(t, log);
    }
}
