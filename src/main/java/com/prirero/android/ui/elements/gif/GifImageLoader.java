/*
 * Loads animated GIFs from a URL and shows them in an ImageView, keeping at most one load per
 * view. Two weak-keyed maps share per-view state: the URL last requested and the task started for
 * it, so entries go away once a view is garbage collected. displayImage cancels any earlier task
 * for the view, starts a new one and records both. The task's success handler only touches the
 * view while it is still the recorded task, which keeps a stale load from overwriting a newer one.
 */
package com.prirero.android.ui.elements.gif;

import android.widget.ImageView;

import com.google.common.base.Strings;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

public final class GifImageLoader {

    protected static final String TAG = GifImageLoader.class.getSimpleName();

    /**
     * URL most recently requested per view; it stays after a successful load so it can be compared
     * later, and is dropped when the current task, or a task with no recorded successor, reports
     * an error.
     */
    private static WeakHashMap<ImageView, String> ImageViewsWithGifs = new WeakHashMap<>();
    private static WeakHashMap<ImageView, AsyncTask<Void, Void, GifAnimationDrawable>> ImageViewsWithLoadingTasks = new WeakHashMap<>();

    private GifImageLoader(){}

    /**
     * Returns an empty string rather than null when the view has no recorded GIF URL.
     */
    public static String getLoadingUriForView(ImageView key){
        return Strings.nullToEmpty(ImageViewsWithGifs.get(key));
    }

    /**
     * Removing the entry before cancelling means a finishing task no longer matches the map, so
     * its success handler leaves the view alone.
     */
    public static void cancelDisplayTask(ImageView iconView) {
        AsyncTask<Void, Void, GifAnimationDrawable> gifLoadingTask = ImageViewsWithLoadingTasks.remove(iconView);
        if(gifLoadingTask != null) {
            gifLoadingTask.cancel(true);
        }
    }

    public static void displayImage(final String gifUrl, final ImageView imageView) {
        displayImage(gifUrl, imageView, null);
    }

    public static void displayImage(final String gifUrl, final ImageView imageView, final GifLoadingListener listener) {
        final AsyncTask<Void, Void, GifAnimationDrawable> gifLoadingTask = new AsyncTask<Void, Void, GifAnimationDrawable>() {
            @Override
            protected GifAnimationDrawable doInBackground(Void... none) throws IOException {
                InputStream inputStream = getInputStream(gifUrl);

                // Decoding happens inside doInBackground, and an undecodable stream is turned into
                // an IOException so it reaches onError like a network failure would.
                GifAnimationDrawable gifAnimationDrawable = new GifAnimationDrawable(inputStream, true);
                if(!gifAnimationDrawable.isDecoded()) {
                    throw new IOException("Unable to decode gif image");
                }

                return gifAnimationDrawable;
            }

            @Override
            protected void onError(Throwable t) {
                PrireRoLog.e(TAG, "Unable to load gif image from url: " + gifUrl, t);
                AsyncTask<Void, Void, GifAnimationDrawable> current = ImageViewsWithLoadingTasks.get(imageView);
                if(current == null || current == this) {
                    ImageViewsWithGifs.remove(imageView);
                }

                // A cancelled task still logs and clears its URL unless a newer load replaced it, but the listener is told of
                // failure only when the load was not cancelled.
                if(!isCancelled() && listener != null) {
                    listener.onLoadingFailed(gifUrl, imageView);
                }
            }

            @Override
            protected void onSuccess(GifAnimationDrawable gifDrawable) {
                // Identity check: if cancelDisplayTask removed this task or a newer displayImage
                // replaced it, the decoded drawable is discarded and the listener is not called.
                if(ImageViewsWithLoadingTasks.get(imageView) != this) {
                    return;
                }
                imageView.setImageDrawable(gifDrawable);
                // With restart set, the AnimationDrawable starts again from its first frame once
                // it is attached.
                gifDrawable.setVisible(true, true);

                if(listener != null) {
                    listener.onLoadingComplete(gifUrl, imageView, gifDrawable);
                }
            }
        };

        // The task and URL are recorded after execute; a second call for the same view cancels
        // the earlier task and replaces the entry.
        cancelDisplayTask(imageView);
        gifLoadingTask.execute();
        ImageViewsWithLoadingTasks.put(imageView, gifLoadingTask);
        ImageViewsWithGifs.put(imageView, gifUrl);
    }

    private static InputStream getInputStream(String gifUrl) throws IOException {
        UrlLoader urlLoader = new UrlLoader(gifUrl);
        return urlLoader.getInputStream();
    }

    public static interface GifLoadingListener {
        void onLoadingFailed(String imageUri, ImageView view);
        void onLoadingComplete(String uri, ImageView imageView, GifAnimationDrawable loadedGif);
    }
}
