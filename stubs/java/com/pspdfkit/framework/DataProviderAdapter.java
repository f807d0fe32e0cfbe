// Stand-in for the PDF SDK's data provider bridge (not served): called members only.
// It hands a public DataProvider to the engine side.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.jni.NativeDataProvider;
import com.pspdfkit.framework.jni.NativeDataSink;
import com.pspdfkit.framework.jni.NativeDataSinkOption;

public class DataProviderAdapter extends NativeDataProvider {

    @NonNull private final DataProvider provider;

    public DataProviderAdapter(@NonNull DataProvider provider) {
        this.provider = provider;
    }

    @Override
    public byte[] read(long size, long offset) {
        return provider.read(size, offset);
    }

    @Override
    public long getSize() {
        return provider.getSize();
    }

    @Override
    public String getUid() {
        return provider.getUid();
    }

    /** A sink into the provider; none, since the public provider has no call that takes bytes back. */
    @Nullable
    public NativeDataSink createDataSink(@NonNull NativeDataSinkOption option) {
        return null;
    }
}
