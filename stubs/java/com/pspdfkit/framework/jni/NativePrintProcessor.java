// Stand-in for the PDF engine's print processor (not served): called members only.
// Without the engine no print output can be made: the delegate is told so through its error callback.
package com.pspdfkit.framework.jni;

public final class NativePrintProcessor {

    private NativePrintProcessor() {
    }

    public static void asyncGenerateToDataSink(NativePrintConfiguration configuration, NativeProcessorDelegate delegate, NativeDataSink sink) {
        if (delegate.isCanceled()) {
            delegate.error(NativeProcessorErrorType.CANCELLED, "Printing was cancelled.");
            return;
        }
        sink.finish();
        delegate.error(NativeProcessorErrorType.UNKNOWN, "Printing needs the PDF engine, which is not available.");
    }
}
