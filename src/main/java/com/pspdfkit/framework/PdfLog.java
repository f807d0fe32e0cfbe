/*
 * Routes every log call through one static BaseLogger, a DefaultLogger from the start. Each public
 * method fixes an Android priority and either a log id or -1, then calls the logger's log. That
 * method checks the enabled flag and isLoggable, builds a message from the format string, its
 * arguments and an optional stack trace, and passes the result to write. AndroidLogger sends write
 * to the Android log, and AssertOnlyLogger narrows which ids are accepted.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * This should be used instead of the default Android logger. It extends the normal capabilities
 * with some more functionality and allows additional filtering by log ids.
 */
public final class PdfLog {

    /**
     * The logger that receives all logs.
     */
    @NonNull
    private static BaseLogger logger = new DefaultLogger();

    /**
     * The base logger that all loggers eventually have to use. This is the logging interface of the
     * PdfLog, the public methods are a convenience to invoke this logging interface.
     */
    public static abstract class BaseLogger {
        /**
         * The flag belongs to the logger instance; setEnabled changes only the logger currently
         * held by PdfLog.
         */
        boolean enabled = true;

        /**
         * Check if the given log is enabled.
         */
        protected boolean isLoggable(int logId) {
            // By default every log id passes; subclasses narrow this.
            return true;
        }

        /**
         * The log to write. This checks also if we should log to filter out unwanted lines.
         *
         * @param logPriority The header tag to determine what priority this message has. This has to be
         *                    one of the normal android log levels.
         * @param logId       The id representing the log.
         * @param logTag      String header tag.
         * @param throwable   The exception to extract the log lines from.
         * @param fmtString   Log message.
         * @param formatArgs  The arguments that will be passed to {@link String#format(String, Object...)}
         */
        final void log(int logPriority, int logId, @Nullable String logTag,
                       @Nullable Throwable throwable, @Nullable String fmtString, @NonNull Object... formatArgs) {
            // The null-tag check comes after the filters, so a null tag only throws for a log that
            // would be written.
            if (enabled && isLoggable(logId)) {
                if (logTag == null) {
                    throw new NullPointerException("PdfLog needs valid log tag");
                }
                // An empty message counts as no message. With no throwable either, nothing is
                // written.
                if (fmtString != null && fmtString.equals("")) {
                    fmtString = null;
                }
                if (fmtString != null || throwable != null) {
                    if (fmtString != null) {
                        String logMessage;
                        // String.format runs only when arguments are given, so "100%" without
                        // arguments is written unchanged.
                        if (formatArgs.length > 0) {
                            // String.format throws when the format and the arguments don't match.
                            // For example, "%d" with a String argument raises
                            // IllegalFormatConversionException.
                            logMessage = String.format(fmtString, formatArgs);
                        } else {
                            logMessage = fmtString;
                        }
                        // A message and a throwable together go out in a single write, message
                        // first and then the trace, so they stay together in the log.
                        if (throwable != null) {
                            logMessage += "\n";
                            logMessage += Log.getStackTraceString(throwable);
                        }
                        write(logPriority, logTag, logMessage);
                        // there is no message, but there is a throwable
                    } else {
                        // With only a throwable, its stack trace becomes the whole message.
                        String stackTrace = Log.getStackTraceString(throwable);
                        write(logPriority, logTag, stackTrace);
                    }
                }
            }
        }

        /**
         * Sends the actual log with the specified priority, tag and message.
         *
         * @param priority Log priority.
         * @param tag      Log tag.
         * @param msg      Log message.
         */
        public abstract void write(int priority, @NonNull String tag, String msg);
    }

    /**
     * A convenience class for using the default Android logging.
     */
    public static abstract class AndroidLogger extends BaseLogger {
        @Override
        public final void write(int priority, @NonNull String tag, String msg) {
            // Log.println takes the priority directly, so any Android log level passes through
            // unchanged.
            Log.println(priority, tag, msg);
        }
    }

    /**
     * An Android logger that only accepts logs whose id equals {@link Log#ASSERT}.
     */
    public static class AssertOnlyLogger extends AndroidLogger {
        @Override
        protected final boolean isLoggable(int logId) {
            // This compares the log id, not the priority, with Log.ASSERT. The methods without an
            // id pass -1, so this logger always drops them.
            return logId == Log.ASSERT;
        }
    }

    /**
     * Enables or disables logging of the current logger.
     */
    public static void setEnabled(boolean enabled) {
        // This affects the instance in the static logger field, which is a DefaultLogger as
        // initialized.
        logger.enabled = enabled;
    }

    /**
     * Log a Level.INFO to the current logger for the given class tag.
     */
    public static void info(int logId, @NonNull String classTag, @Nullable String text, Object... args) {
        // Every public method differs only in priority, id and throwable. Whether a given id is
        // written depends on the current logger's isLoggable.
        logger.log(Log.INFO, logId, classTag, null, text, args);
    }

    /**
     * Log a Level.INFO with the given throwable (will be displayed as exception in log).
     */
    public static void infoWithoutIdAndException(@NonNull String classTag, @Nullable Throwable throwable, @Nullable String fmt, Object... args) {
        // The id -1 means "no id".
        logger.log(Log.INFO, -1, classTag, throwable, fmt, args);
    }

    /**
     * Log a Level.WARNING without a specific log Id.
     */
    public static void warnWithoutId(@NonNull String classTag, @Nullable String text, Object... args) {
        logger.log(Log.WARN, -1, classTag, null, text, args);
    }

    /**
     * Log a Level.WARNING with the given throwable (will be displayed as exception in log).
     */
    public static void warnWithException(int logId, @NonNull String classTag, @Nullable Throwable throwable, @Nullable String text, Object... args) {
        // A null throwable makes this behave exactly like warn.
        logger.log(Log.WARN, logId, classTag, throwable, text, args);
    }

    /**
     * Log a Level.WARNING for the given class tag.
     */
    public static void warn(int logId, @NonNull String classTag, @Nullable String text, Object... args) {
        logger.log(Log.WARN, logId, classTag, null, text, args);
    }

    /**
     * Log a Level.WARNING with the given throwable (will be displayed as exception in log).
     */
    public static void warnWithoutIdAndException(@NonNull String classTag, @Nullable Throwable throwable, @Nullable String text, Object... args) {
        // With null or empty text, only the stack trace is written. With the throwable null as
        // well, nothing is written.
        logger.log(Log.WARN, -1, classTag, throwable, text, args);
    }

    /**
     * Log a Level.ERROR for the given class tag.
     */
    public static void error(int logId, @NonNull String classTag, @Nullable String text, Object... args) {
        logger.log(Log.ERROR, logId, classTag, null, text, args);
    }

    /**
     * Log a Level.ERROR with the given throwable (will be displayed as exception in log).
     */
    public static void errorWithException(int logId, @NonNull String classTag, @Nullable Throwable throwable, @Nullable String text, Object... args) {
        logger.log(Log.ERROR, logId, classTag, throwable, text, args);
    }

    /**
     * Log a Level.ERROR for the given class tag without a log Id.
     */
    public static void errorWithoutId(@NonNull String classTag, @Nullable String text, Object... args) {
        // The -1 id only reaches loggers whose isLoggable accepts it, so AssertOnlyLogger drops
        // this call.
        logger.log(Log.ERROR, -1, classTag, null, text, args);
    }

    /**
     * Log a Level.ERROR for the given class tag with the given throwable (displayed as exception).
     */
    public static void errorWithoutIdAndException(@NonNull String classTag, @Nullable Throwable throwable, @Nullable String text, Object... args) {
        // With empty text and a throwable, the stack trace alone becomes the message.
        logger.log(Log.ERROR, -1, classTag, throwable, text, args);
    }

}
