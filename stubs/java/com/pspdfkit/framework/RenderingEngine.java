// Stand-in for the PDF SDK's rendering engine handle (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativePageCache;

import io.reactivex.Completable;

public class RenderingEngine {

    @NonNull public final NativePageCache nativePageCache;

    public RenderingEngine(@NonNull NativePageCache nativePageCache) {
        this.nativePageCache = nativePageCache;
    }

    /** Readies the page cache for a document's pages; the engine stand-in keeps no per-document state. */
    @NonNull
    public Completable prepareDocument(@NonNull PdfDocument document) {
        return Completable.complete();
    }
}
