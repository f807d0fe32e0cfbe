package com.facebook.stetho.timber;

import android.util.Log;

import com.facebook.stetho.inspector.console.CLog;
import com.facebook.stetho.inspector.console.ConsolePeerManager;
import com.facebook.stetho.inspector.protocol.module.Console;

import timber.log.Timber;

/**
 * A {@link Timber.Tree} that forwards log calls to the Chrome console.
 *
 * If Stetho is not enabled, log calls are dropped.
 *
 * To use it, plant it into Timber.
 */
public class StethoTree extends Timber.Tree {
  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    // When Stetho has no console peer manager the call returns without output, so planting this
    // tree costs almost nothing while Stetho is off.
    final ConsolePeerManager peerManager = ConsolePeerManager.getInstanceOrNull();
    if (peerManager != null) {
      final Console.MessageLevel logLevel;
      // Android priorities fold into four console levels; the throwable is not forwarded, only the
      // message text.
      switch (priority) {
        case Log.DEBUG:
        case Log.VERBOSE:
          logLevel = Console.MessageLevel.DEBUG;
          break;
        case Log.INFO:
          logLevel = Console.MessageLevel.LOG;
          break;
        case Log.WARN:
          logLevel = Console.MessageLevel.WARNING;
          break;
        case Log.ERROR:
        case Log.ASSERT:
          logLevel = Console.MessageLevel.ERROR;
          break;
        // Unknown priority values fall back to the plain log level rather than being dropped.
        default:
          logLevel = Console.MessageLevel.LOG;
          break;
      }
      CLog.writeToConsole(logLevel, Console.MessageSource.OTHER, message);
    }
  }
}
