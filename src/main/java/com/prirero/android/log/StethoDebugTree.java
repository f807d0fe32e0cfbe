package com.prirero.android.log;

import com.facebook.stetho.inspector.console.CLog;
import com.facebook.stetho.inspector.console.ConsolePeerManager;
import com.facebook.stetho.inspector.protocol.module.Console;

import timber.log.Timber;

/**
 * The app log tree planted while the "appLogs" setting is on: logcat, and the developer console
 * when one is connected.
 */
public class StethoDebugTree extends Timber.DebugTree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Always logs to logcat first.
        super.log(priority, tag, message, t);
        // Writes to the console only once its peer manager exists; without one, only logcat gets
        // the line.
        if (ConsolePeerManager.getInstanceOrNull() != null) {
            // ERROR and ASSERT map to ERROR, WARN to WARNING, and everything below WARN to LOG.
            CLog.writeToConsole(priority >= android.util.Log.ERROR ? Console.MessageLevel.ERROR
                            : priority == android.util.Log.WARN ? Console.MessageLevel.WARNING
                            : Console.MessageLevel.LOG,
                    Console.MessageSource.OTHER, tag != null ? tag + ": " + message : message);
        }
    }
}
