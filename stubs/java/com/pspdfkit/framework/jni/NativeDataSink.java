// Stand-in for the PDF engine's data sink (not served): called members only.
package com.pspdfkit.framework.jni;

public abstract class NativeDataSink {

    public abstract boolean writeData(byte[] data);

    public abstract boolean finish();
}
