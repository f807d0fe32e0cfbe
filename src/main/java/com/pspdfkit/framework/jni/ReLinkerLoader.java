/*
 * Loads a native library through ReLinker, passing a fixed version string, and defines a ReLinker
 * logger whose log method discards every message.
 */
package com.pspdfkit.framework.jni;

import android.content.Context;
import android.support.annotation.NonNull;

import com.getkeepsafe.relinker.ReLinker;

final class ReLinkerLoader {

    static void loadLibrary(Context context, @NonNull String libName) {
        ReLinker.loadLibrary(context, libName, "4.6.1");
    }

    static final class Logger implements ReLinker.Logger {
        private Logger() {
        }

        @Override
        public final void log(String message) {
        }
    }
}
