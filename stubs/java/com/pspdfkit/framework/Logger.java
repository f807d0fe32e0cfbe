// Stand-in for the PDF viewer SDK's logger (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/** Writes the viewer's messages to the Android log: priority as in {@link Log}, message formatted with its arguments. */
public final class Logger {
    private Logger() {
    }

    public static void log(int priority, @NonNull String tag, @NonNull String message, Object... args) {
        log(priority, tag, (Throwable) null, message, args);
    }

    public static void log(int priority, @NonNull String tag, @Nullable Throwable throwable, @NonNull String message,
                           Object... args) {
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        if (throwable != null) {
            text = text + "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(Math.max(Log.VERBOSE, Math.min(priority, Log.ASSERT)), tag, text);
    }

    public static void logError(int priority, @NonNull String tag, @Nullable Throwable throwable,
                                @Nullable String message, Object... args) {
        log(Math.max(priority, Log.ERROR), tag, throwable, message == null ? "" : message, args);
    }

    public static void logMessage(int priority, @NonNull String tag, @NonNull String message) {
        log(priority, tag, (Throwable) null, message);
    }
}
