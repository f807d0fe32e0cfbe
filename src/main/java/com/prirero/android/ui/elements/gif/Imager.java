/*
 * Sends an image URL either to Universal Image Loader or to GifImageLoader, chosen by whether the
 * URL ends in .gif, and gives callers one listener type for both. isUrlLoaded and
 * cancelDisplayTask query or cancel both loaders for the same view, since either may have filled
 * it. Callbacks from both paths go through private wrappers on PrireRoLoadingListener. These pass
 * the bitmap for static images or the drawable for GIFs and leave the other argument null.
 */
package com.prirero.android.ui.elements.gif;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.common.base.Strings;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

/**
 * Utility class for working imageLoader images with url (animated and not animated) and ImageView.
 */
public final class Imager {

    protected static final String TAG = Imager.class.getSimpleName();

    protected static final ImageLoader imageLoader = ImageLoader.getInstance();

    private Imager(){}

    /**
     * Check url of image loaded by {@link com.nostra13.universalimageloader.core.ImageLoader} or {@link GifImageLoader}
     * @param imageView {@link ImageView} with loaded image
     * @param imageUrl source url of loaded image
     * @return true if given url is the same as loaded in {@link ImageView}
     */
    public static boolean isUrlLoaded(ImageView imageView, String imageUrl) {
        // Null or empty URLs never count as loaded, even when the view's recorded URL is also
        // empty.
        if(Strings.isNullOrEmpty(imageUrl)) {
            return false;
        }

        String oldUrl = getLoadingUrl(imageView);
        // The comparison ignores case, so "A.PNG" matches "a.png".
        return imageUrl.equalsIgnoreCase(oldUrl);
    }

    private static String getLoadingUrl(ImageView imageView) {
        String staticUrl = imageLoader.getLoadingUriForView(imageView);
        String animatedUrl = GifImageLoader.getLoadingUriForView(imageView);

        // The static loader's URL wins, and an empty or null one falls back to the GIF URL; for
        // example, static null and GIF "x.gif" gives "x.gif".
        return Strings.isNullOrEmpty(staticUrl) ? animatedUrl : staticUrl;
    }

    /**
     * Stop currently running display task for given icon view
     */
    public static void cancelDisplayTask(ImageView iconView) {
        // Both loaders are cancelled because either one may be loading into this view.
        imageLoader.cancelDisplayTask(iconView);
        GifImageLoader.cancelDisplayTask(iconView);
    }

    public static void displayImage(final String iconUrl, final ImageView imageView) {
        displayImage(iconUrl, imageView, null);
    }

    public static void displayImage(final String iconUrl, final ImageView iconView, final PrireRoLoadingListener prireRoListener) {

        boolean isImageStatic = isImageStatic(iconUrl);
        if(isImageStatic) {
            imageLoader.displayImage(iconUrl, iconView, new NoBitmapFailingLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
                    if(prireRoListener != null) {
                        prireRoListener.handleLoadingFailed(imageUri, (ImageView) imageView);
                    }
                }

                @Override
                public void onProperLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (prireRoListener != null) {
                        // The captured iconView is passed rather than the view argument; the
                        // Bitmap is set and the GIF argument is null.
                        prireRoListener.handleLoadingComplete(imageUri, iconView, loadedImage, null);
                    }
                }
            });

        } else {
            GifImageLoader.displayImage(iconUrl, iconView, new GifImageLoader.GifLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, ImageView view) {
                    if(prireRoListener != null) {
                        prireRoListener.handleLoadingFailed(imageUri, view);
                    }
                }

                @Override
                public void onLoadingComplete(String uri, ImageView imageView, GifAnimationDrawable loadedGif) {
                    if (prireRoListener != null) {
                        // For GIFs the Bitmap argument is null and the drawable is set.
                        prireRoListener.handleLoadingComplete(uri, iconView, null, loadedGif);
                    }
                }
            });
        }
    }

    /**
     * After UrlUtils.removeTrailingSlash, the test is a case-sensitive endsWith, so "b.GIF" or
     * "b.gif?x=1" go to the static loader.
     */
    private static boolean isImageStatic(final String iconUrl) {
        return !UrlUtils.removeTrailingSlash(iconUrl).endsWith(".gif");
    }

    /**
     * Common image loading listener for both animated and not animated images.
     */
    public static abstract class PrireRoLoadingListener {
        public abstract void onLoadingFailed(String imageUri, ImageView view);

        public abstract void onLoadingComplete(final String uri, final ImageView imageView, Bitmap loadedBitmap, GifAnimationDrawable loadedGif);

        /**
         * Custom wrapper over {@link #onLoadingFailed(String, ImageView)}
         */
        private void handleLoadingFailed(String url, ImageView iconView) {
            // Any Exception thrown by the subclass callback is logged and swallowed, so it does
            // not propagate back into the loader that invoked it.
            try {
                onLoadingFailed(url, iconView);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Error at proccesing fail of loading image", e);
            }
        }

        /**
         * Custom wrapper over {@link #onLoadingComplete(String, ImageView, android.graphics.Bitmap, com.hipmob.gifanimationdrawable.GifAnimationDrawable)}
         */
        private void handleLoadingComplete(final String uri, final ImageView imageView, Bitmap loadedImage, GifAnimationDrawable loadedGif) {
            // The same guard applies to the success callback: a thrown Exception is logged under
            // Imager's tag and not rethrown.
            try {
                onLoadingComplete(uri, imageView, loadedImage, loadedGif);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Error at proccesing of source items", e);
            }
        }
    }
}
