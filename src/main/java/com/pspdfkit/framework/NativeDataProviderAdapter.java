/*
 * Adapts a NativeDataProvider to the DataProvider interface. Reads, size and uid are forwarded to
 * the wrapped native provider.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.jni.NativeDataProvider;

public final class NativeDataProviderAdapter implements DataProvider {
    @NonNull
    private final NativeDataProvider nativeProvider;

    /**
     * The adapter holds nothing of its own to free, so releasing it has no effect.
     */
    @Override
    public final void release() {
    }

    public NativeDataProviderAdapter(@NonNull NativeDataProvider nativeDataProvider) {
        this.nativeProvider = nativeDataProvider;
    }

    @Override
    @NonNull
    public final byte[] read(long size, long offset) {
        return this.nativeProvider.read(size, offset);
    }

    @Override
    public final long getSize() {
        return this.nativeProvider.getSize();
    }

    @Override
    @NonNull
    public final String getUid() {
        return this.nativeProvider.getUid();
    }

    @Override
    @Nullable
    public final String getTitle() {
        // The title is always null, whatever the native provider holds.
        return null;
    }
}
