// Stand-in for ReLinker (com.getkeepsafe.relinker, not served): called members only.
// Loads the named native library through the system loader; the version names no separate copy here.
package com.getkeepsafe.relinker;

import android.content.Context;

public final class ReLinker {

    /** Receives the loader's log messages. */
    public interface Logger {
        void log(String message);
    }

    private ReLinker() {
    }

    public static void loadLibrary(Context context, String library, String version) {
        if (context == null) {
            throw new IllegalArgumentException("Given context is null");
        }
        if (library == null || library.isEmpty()) {
            throw new IllegalArgumentException("Given library is either null or empty");
        }
        // Version ignored; ReLinker would unpack from APK.
        System.loadLibrary(library);
    }
}
