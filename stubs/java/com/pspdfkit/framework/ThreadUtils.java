// Stand-in for the PDF viewer SDK's thread helpers (not served): called members only.
package com.pspdfkit.framework;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

/** Main-thread checks and named background schedulers. */
public final class ThreadUtils {
    private static final String TAG = "PSPDFKit.Threads";

    public ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Throws when called off the main thread. */
    public static void assertMainThread(@NonNull String message) {
        if (!isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    /** Logs, without failing, a call made off the main thread. */
    public static void reportNonUiThreadAccess(@NonNull String message) {
        if (!isMainThread()) {
            Log.w(TAG, message, new IllegalStateException(message));
        }
    }

    @NonNull
    public static SchedulerProvider createSchedulerProvider(@NonNull String threadName) {
        return new SchedulerProvider(threadName);
    }
}
