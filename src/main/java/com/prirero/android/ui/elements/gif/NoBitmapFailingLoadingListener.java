/*
 * Adapts Universal Image Loader's listener so subclasses get a completion callback only when the
 * reported URI is non-empty; otherwise the completion is turned into a failure.
 */
package com.prirero.android.ui.elements.gif;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * PrireRo compatible wrapper for {@link com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener}
 */
public abstract class NoBitmapFailingLoadingListener extends SimpleImageLoadingListener {

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null or empty URI calls onLoadingFailed with an UNKNOWN reason wrapping a
        // NullPointerException; the bitmap itself is not checked.
        if(imageUri == null || imageUri.isEmpty()) {
            onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.UNKNOWN, new NullPointerException("Bitmap is null for url: " + imageUri)));
        } else {
            onProperLoadingComplete(imageUri, view, loadedImage);
        }
    }

    public abstract void onProperLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
