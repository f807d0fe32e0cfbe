// Stand-in for the PDF SDK's rendering engine handle (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativePageCache;

public class RenderingEngine {

    @NonNull public final NativePageCache nativePageCache;

    public RenderingEngine(@NonNull NativePageCache nativePageCache) {
        this.nativePageCache = nativePageCache;
    }
}
