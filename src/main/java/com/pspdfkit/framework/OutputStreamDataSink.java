/*
 * Adapts a Java output stream to the native data sink, writing each chunk as it arrives and
 * closing the stream when the sink finishes.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeDataSink;

import java.io.IOException;
import java.io.OutputStream;

public final class OutputStreamDataSink extends NativeDataSink {

    @NonNull private OutputStream outputStream;

    public OutputStreamDataSink(@NonNull final OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public final boolean writeData(@NonNull final byte[] bytes) {
        try {
            outputStream.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final boolean finish() {
        try {
            // The wrapped stream is closed here, so no writeData call should follow. A failed
            // close returns false.
            outputStream.close();
            return true;
        } catch (IOException e) { }

        return false;
    }
}
