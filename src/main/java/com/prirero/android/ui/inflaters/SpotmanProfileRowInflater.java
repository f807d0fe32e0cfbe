/*
 * Loads an optional background banner image for a profile row and themes the overlay drawn over
 * it. setupViews tags the holder's background view with the image uri before starting an
 * asynchronous load, so a reused holder ignores bitmaps for an older uri. themeView then sets the
 * overlay alpha from the row directives, but only when the row has a background image.
 */
package com.prirero.android.ui.inflaters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

public class SpotmanProfileRowInflater extends RowInflater {

    /**
     * Row directive key whose integer value is read as a percentage; it is divided by 100 to get
     * the overlay view's alpha.
     */
    public static final String THEME_BANNER_OVERLAY_ALPHA = "banner_overlay_alpha";

    /**
     * Alpha used when a background image is set but no directive gives one.
     */
    public static final float OVERLAY_DEFAULT_VALUE = 0.2f;

    @Override
    public void setupViews(final BaseRowViewHolder viewHolder, BaseRowInfo data) {
        super.setupViews(viewHolder, data);

        // The tag is set even when the uri is blank, so a recycled holder drops any load still
        // pending for its previous uri.
        viewHolder.backgroundImage.setTag(data.backgroundImage);
        if(!StringUtils.isBlank(data.backgroundImage))
            ImageLoader.getInstance().loadImage(data.backgroundImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Sets the bitmap on the holder captured at setup, only if the holder still
                // shows the same image uri.
                if (imageUri != null && imageUri.equals(viewHolder.backgroundImage.getTag()))
                    viewHolder.backgroundImage.setImageDrawable(new BitmapDrawable(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    public void themeView(BaseRowViewHolder viewHolder, BaseRowInfo data) {
        super.themeView(viewHolder, data);

        if(!StringUtils.isBlank(data.backgroundImage)) {
            if (getRowDirectives().has(THEME_BANNER_OVERLAY_ALPHA)) {
                // For example, a directive of 35 gives alpha 0.35; dividing by 100f keeps the
                // fraction, which integer division would lose.
                int bannerOverlayPercent = getRowDirectives().get(THEME_BANNER_OVERLAY_ALPHA).asInt();
                viewHolder.backgroundOverlay.setAlpha(bannerOverlayPercent / 100f);
            } else {
                viewHolder.backgroundOverlay.setAlpha(OVERLAY_DEFAULT_VALUE);
            }
        } else {
            // With no background image the overlay is made fully transparent.
            viewHolder.backgroundOverlay.setAlpha(0);
        }
    }
}
