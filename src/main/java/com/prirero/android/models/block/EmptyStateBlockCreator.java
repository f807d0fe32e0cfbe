/*
 * Fills an empty-state block with an optional image and an optional title taken from
 * EmptyStateContent. Theming does nothing, so the view keeps its layout styling.
 */
package com.prirero.android.models.block;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirero.android.R;
import com.prirero.android.helpers.ImageHelper;

/**
 * Block representing empty state for views that have no elements to show.
 */
public class EmptyStateBlockCreator extends NewBlockCreator<EmptyStateContent, EmptyStateBlockCreator.EmptyStateBLockViewHolder> {

    @Override
    public EmptyStateBlockCreator setupBlockView() {
        super.setupBlockView();
        // A null or empty URL skips loading and leaves the image view as the layout or an earlier
        // setup left it.
        if (!TextUtils.isEmpty(getBlockContent().getImageUrl())) {
            String imageUrl = getBlockContent().getImageUrl();
            getImageLoader().displayImage(imageUrl, viewHolder.emptyStateImage, noCacheOptions, ImageHelper.getHideOnFailImageListener());
        }

        // Likewise, an empty title leaves the existing text untouched instead of clearing it.
        if (!TextUtils.isEmpty(getBlockContent().getTitleText())) {
            viewHolder.titleView.setText(getBlockContent().getTitleText());
        }
        return this;
    }

    @Override
    public BlockCreator themeBlockView() {
        // Nothing to theme for now
        return this;
    }

    public static class EmptyStateBLockViewHolder extends BlockCreator.BlockViewHolder {

        private final ImageView emptyStateImage;

        /**
         * Overrides the title view id with the id of the empty-state text view.
         */
        @Override
        protected int getBlockTitleId() {
            return R.id.emptyStateText;
        }

        public EmptyStateBLockViewHolder(ViewGroup blockView) {
            super(blockView);

            emptyStateImage = blockView.findViewById(R.id.emptyStateImage);
        }
    }
}
