/*
 * Creates one named resource for each of two cache names when constructed, and releases both from
 * finalize when the object is garbage collected.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

public final class RenderMetadataCaches {
    @NonNull
    @VisibleForTesting
    final NamedResource renderCache;
    @NonNull
    @VisibleForTesting
    final NamedResource metadataCache;

    RenderMetadataCaches() {
        Analytics.getAnnotationStore();
        renderCache = NamedResourceFactory.create("pspdfkit-render");
        Analytics.getAnnotationStore();
        metadataCache = NamedResourceFactory.create("pspdfkit-metadata");
    }

    @Override
    protected final void finalize() throws Throwable {
        // The garbage collector decides when, or whether, finalize runs, so release timing is left
        // to it. super.finalize is called last.
        renderCache.release();
        metadataCache.release();
        super.finalize();
    }
}
