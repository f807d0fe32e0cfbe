package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.Callable;

/**
 * Callable that takes an image URI and produces {@link ImageData}.
 */
public final class ImageDataCallable implements Callable {

    final Context context;
    final Uri uri;

    /**
     * Initializes the callable with the given context and URI to load.
     * @param context Context for loading the image.
     * @param uri URI to load.
     */
    public ImageDataCallable(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final Object call() throws Exception {
        // Loading runs on whichever thread invokes call(), and an IOException from loading
        // propagates to that caller.
        return com.pspdfkit.framework.ImageLoader.getImageData(this.context, this.uri);
    }
}
