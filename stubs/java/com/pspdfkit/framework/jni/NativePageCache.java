// Stand-in for the PDF engine's page cache (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativePageCache {

    private final int sizeInBytes;

    private NativePageCache(int sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public static NativePageCache create(int sizeInBytes) {
        return new NativePageCache(sizeInBytes);
    }

    public int getSize() { return sizeInBytes; }

    /** The stand-in engine caches no pages. */
    public void clear() {
    }
}
