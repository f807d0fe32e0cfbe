/*
 * Fullscreen media gallery view that binds a holder with no views of its own and applies only the
 * base theming. setupViews does nothing.
 */
package com.prirero.android.ui.views;

import android.view.ViewGroup;

import com.prirero.android.fragments.media.MediaGalleryFullscreenNavFragment;
import com.prirero.android.models.navdoc.MediaGalleryNavDoc;

public class MediaGalleryFullscreenFragmentView extends NavFragmentView<MediaGalleryNavDoc, MediaGalleryFullscreenNavFragment> {

    protected final MediaGalleryFullscreenViewHolder viewHolder;

    public MediaGalleryFullscreenFragmentView(MediaGalleryFullscreenNavFragment frg, MediaGalleryNavDoc navDoc, ViewGroup view) {
        super(frg, navDoc, view);
        // The holder is assigned before themeViews so it exists when theming runs.
        viewHolder = new MediaGalleryFullscreenViewHolder(view);

        themeViews();
    }

    @Override
    public void setupViews() {
    }

    @Override
    protected void themeViews() {
        super.themeViews();
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Adds no fields, so only what NavFragmentViewHolder binds is available.
     */
    class MediaGalleryFullscreenViewHolder extends NavFragmentViewHolder {

        public MediaGalleryFullscreenViewHolder(ViewGroup view) {
            super(view);
        }

    }

}
