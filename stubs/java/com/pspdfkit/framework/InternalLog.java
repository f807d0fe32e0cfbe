// Stand-in for the PDF viewer SDK's internal log (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** The viewer's internal messages, written through {@link Logger}. */
public final class InternalLog {
    private InternalLog() {
    }

    public static void log(int priority, @NonNull String tag, @Nullable Throwable throwable, @NonNull String message,
                           Object... args) {
        Logger.log(priority, tag, throwable, message, args);
    }
}
