/*
 * Binds ImageContent to a rounded image view. Setup sets the content description and starts
 * loading the image, and theming applies the block's image_view directives.
 */
package com.prirero.android.models.block;

import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;

public class ImageBlockCreator extends OldBlockCreator<ImageContent, ImageBlockCreator.ImageBlockViewHolder> {

    @Override
    public ImageBlockCreator setupBlockView() {
        super.setupBlockView();

        viewHolder.imageView.setContentDescription(optionalRender(getBlockContent().getContentDescription()));

        ImageLoader imageLoader = getImageLoader();

        // Asks the loader which URI this view is currently bound to, so a repeat setup with the
        // same URI does not restart the request. A null or empty URI leaves the image unchanged.
        String loadingUri = imageLoader.getLoadingUriForView(viewHolder.imageView);
        String imageUri = optionalRender(getBlockContent().getImageUri());
        if (!Strings.isNullOrEmpty(imageUri) && !imageUri.equals(loadingUri)) {
            imageLoader.displayImage(imageUri, viewHolder.imageView, noCacheOptions);
        }

        return this;
    }

    @Override
    public ImageBlockCreator themeBlockView() {
        super.themeBlockView();

        JsonNode blockDirectives = getBlockDirectives();

        Themer.themeImageView("image_view", viewHolder.imageView, blockDirectives);

        return this;
    }

    public static class ImageBlockViewHolder extends BlockCreator.BlockViewHolder {

        final RoundedImageView imageView;

        public ImageBlockViewHolder(ViewGroup blockView) {
            super(blockView);

            imageView = blockView.findViewById(R.id.block_image);
        }
    }
}
