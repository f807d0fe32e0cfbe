// Stand-in for the PDF engine's data provider (not served): called members only.
package com.pspdfkit.framework.jni;

public abstract class NativeDataProvider {

    public abstract byte[] read(long size, long offset);

    public abstract long getSize();

    public abstract String getUid();
}
