package com.prirero.android.helpers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.exception.BitmapDecoderException;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;

import timber.log.Timber;

public class ImageHelper {
    /**
     * Get {@link Bitmap} from a given {@link Uri}, applying the orientation stored in the media meta-data
     *
     * @param contentResolver the target {@link ContentResolver} that should handle the Uri
     * @param uri the Uri from which to retrieve the {@link Bitmap}
     * @param scaleBitmap whether the bitmap should be scaled down to {@link #MAX_IMAGE_DIMENSION}, false if not
     * @return the resulting bitmap
     * @throws BitmapDecoderException if no bitmap could be decoded from the uri
     */
    public static Bitmap getImageFromUri(@NonNull ContentResolver contentResolver, @NonNull Uri uri, boolean scaleBitmap) throws BitmapDecoderException {
        // Uris without a path are rejected before any content resolver access.
        if (uri.getPath() == null) {
            throw new NullPointerException("URI Path should not be null");
        }

        Bitmap bitmap;

        try {
            // A failed read surfaces as an unchecked RuntimeException, not as
            // BitmapDecoderException, which is thrown only when the decode yields null.
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("ImageHelper@getImageFromUri: IOException");
        }

        if (bitmap == null) {
            throw new BitmapDecoderException(uri.toString());
        }

        // Get the orientation of the image from Android's meta-data files AND apply it properly
        float degrees = 0.0f;

        // Orientation comes from the MediaStore ORIENTATION column; if the provider has no such
        // row or column, degrees stays 0 and the bitmap is returned unrotated.
        Cursor rotationCursor = contentResolver.query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        // Both branches close the cursor, so it is released whether or not a row exists.
        if (rotationCursor != null && rotationCursor.moveToFirst()) {
            int rotateColumn = rotationCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

            if (rotateColumn != -1) {
                degrees = rotationCursor.getInt(rotateColumn);
            }

            rotationCursor.close();
        } else if (rotationCursor != null) {
            rotationCursor.close();
        }

        Matrix matrix = new Matrix();

        matrix.preRotate(degrees);

        // Limit resolution if required
        if (scaleBitmap) {
            final double aspectRatio = bitmap.getWidth() / (double) bitmap.getHeight();

            final int targetWidth;
            final int targetHeight;

            if (bitmap.getHeight() > bitmap.getWidth()) {
                // Orientation is portrait
                targetHeight = ImageHelper.MAX_IMAGE_DIMENSION;
                // Integer cast truncates: a 3000x4000 photo has ratio 0.75, so targets are 900
                // wide by 1200 high.
                targetWidth = (int)(targetHeight * aspectRatio);
            } else {
                // Orientation is landscape
                targetWidth = ImageHelper.MAX_IMAGE_DIMENSION;
                // For a square bitmap the ratio is 1.0, so both sides become exactly
                // MAX_IMAGE_DIMENSION.
                targetHeight = (int)(targetWidth / aspectRatio);
            }

            // Scaling always sets the longer side to MAX_IMAGE_DIMENSION, so a smaller image is
            // enlarged rather than left alone.
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
        }

        // Rotation is applied last, after scaling, so the stored width and height are the
        // pre-rotation ones and a 90 degree orientation swaps them in the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Sets the view height to maxWidth / aspectRatio, or to WRAP_CONTENT when the ratio is 0. With
     * maxWidth 600 and ratio 1.5 the height becomes 400.
     */
    public static void applyImageAspectRatio(View target, double aspectRatio, int maxWidth) {
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        if (aspectRatio != 0d) {
            // The height is assigned inside a posted runnable, after setLayoutParams below has
            // already run, so a layout pass is requested there once the new height is set. A height
            // that rounds to 0 or below is ignored.
            target.post(() -> {
                int height = (int)(maxWidth / aspectRatio);
                if (height > 0) {
                    layoutParams.height = height;
                    target.requestLayout();
                }
            });
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        target.setLayoutParams(layoutParams);
    }

    /**
     * Listener that sets the target view to GONE when loading fails. Every other callback does
     * nothing.
     */
    public static ImageLoadingListener getHideOnFailImageListener() {
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap image) {
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
            }
        };
    }

    /**
     * Creates {@link Bitmap} from the root {@link android.view.View} of the given view.<br/>
     * Pay attention to not call this on a view that doesn't have specified dimensions (layout parameters) or
     * your app will crash due to IllegalArgumentException because of creation of a bitmap with invalid dimensions
     *
     * @param drawableView
     *      the view from which to create bitmap
     * @return the resulting bitmap
     * @throws IllegalArgumentException if view has negative or zero dimensions
     */
    public static Bitmap createBitmapFromView(View drawableView) {
        // The capture covers the whole root view, not just the given view.
        final View imageDrawableTarget = drawableView.getRootView();

        imageDrawableTarget.setDrawingCacheEnabled(true);

        // The drawing cache is copied before caching is turned off, so the returned bitmap stays
        // valid once the cache is released.
        final Bitmap bitmap = Bitmap.createBitmap(imageDrawableTarget.getDrawingCache());

        imageDrawableTarget.setDrawingCacheEnabled(false);

        return bitmap;
    }

    public static void loadImage(String image, final ImageView target) {
        try {
            String relativeImageUrl = image;
            if (relativeImageUrl.isEmpty()) {
                return;
            }
            // Relative paths are resolved against the active event's database url
            if (!relativeImageUrl.contains("://") && relativeImageUrl.charAt(0) != '/') {
                relativeImageUrl = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getUrlBuilder().toUrlString().concat("/" + relativeImageUrl);
            }

            // The bitmap goes to the target only on success. A failure leaves the current image
            // untouched.
            ImageLoader.getInstance().loadImage(relativeImageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    target.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (CharacterCodingException e) {
            Timber.w(e);
        }
    }

    /**
     * Uniformly scale given {@link Bitmap} so that its longer side is {@link #MAX_IMAGE_DIMENSION}<br/>
     * Both width and height of the input image are scaled keeping the aspect ratio of the bitmap
     *
     * @param rawBitmap the bitmap to scale
     * @return the scaled bitmap
     */
    public static Bitmap scaleBitmap(@NonNull Bitmap rawBitmap) {
        Preconditions.checkNotNull(rawBitmap, "Bitmap to scale is NULL!");
        final int width = rawBitmap.getWidth();
        final int height = rawBitmap.getHeight();
        // Same sizing rule as getImageFromUri. A 4000x3000 bitmap becomes 1200x900.
        final double aspectRatio = width / (double) height;

        final int targetWidth;
        final int targetHeight;

        if (height > width) {
            // Orientation is portrait
            targetHeight = ImageHelper.MAX_IMAGE_DIMENSION;
            targetWidth = (int)(targetHeight * aspectRatio);
        } else {
            // Orientation is landscape
            targetWidth = ImageHelper.MAX_IMAGE_DIMENSION;
            targetHeight = (int)(targetWidth / aspectRatio);
        }

        return Bitmap.createScaledBitmap(rawBitmap, targetWidth, targetHeight, false);
    }

    public static final int MAX_IMAGE_DIMENSION = 1200;
}
