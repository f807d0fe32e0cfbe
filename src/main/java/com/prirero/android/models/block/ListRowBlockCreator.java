/*
 * Binds a list-row block to its view, adding a subtitle, a right image and a coloured side tag to
 * what the base creator sets up. setupBlockView fills the subtitle and starts the right image
 * load. themeBlockView then styles the three views and hides the subtitle when its text is empty,
 * so it reads the text that setup left there.
 */
package com.prirero.android.models.block;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;

public class ListRowBlockCreator extends OldBlockCreator<ListRowBlockContent, ListRowBlockCreator.ListRowBlockViewHolder> {

    @Override
    public ListRowBlockCreator setupBlockView() {
        super.setupBlockView();

        // The subtitle is made visible on every setup, so a holder whose subtitle was hidden by an
        // earlier theming shows it again if new text arrives.
        viewHolder.subtitleView.setText(optionalRender(getBlockContent().getSubtitleText()));
        viewHolder.subtitleView.setVisibility(View.VISIBLE);

        ImageLoader imageLoader = getImageLoader();
        final String rightLoadingUri = imageLoader.getLoadingUriForView(viewHolder.rightImageView);
        String rightImageUri = optionalRender(getBlockContent().getRightImageUri());
        // The load is skipped when the URI is empty or matches what the loader is already loading
        // into this view, so binding the same row again does not restart the load.
        if (!Strings.isNullOrEmpty(rightImageUri) && !rightImageUri.equals(rightLoadingUri))
            imageLoader.displayImage(rightImageUri, viewHolder.rightImageView, noCacheOptions);

        return this;
    }


    @Override
    public ListRowBlockCreator themeBlockView() {
        super.themeBlockView();

        JsonNode blockRowDirectives = getBlockDirectives();

        Themer.themeTextView("subtitle", viewHolder.subtitleView, blockRowDirectives);
        Themer.themeImageView("right_image_view", viewHolder.rightImageView, blockRowDirectives);
        Themer.themeBackgroundView("side_tag_view", viewHolder.colouredSideTagView, blockRowDirectives);

        // Hiding is decided after theming, from the text actually on screen, so an empty or
        // missing subtitle takes no space.
        if (Strings.isNullOrEmpty(viewHolder.subtitleView.getText().toString()))
            viewHolder.subtitleView.setVisibility(View.GONE);

        viewHolder.titleView.setGravity(Gravity.CENTER_VERTICAL);

        return this;
    }



    /**
     * Looks up the three extra row views once, by id, from the inflated block layout.
     */
    public static class ListRowBlockViewHolder extends BlockCreator.BlockViewHolder {

        final TextView subtitleView;
        final ImageView rightImageView;
        final View colouredSideTagView;

        public ListRowBlockViewHolder(ViewGroup blockView) {
            super(blockView);


            subtitleView = blockView.findViewById(R.id.block_subtitle);
            rightImageView = blockView.findViewById(R.id.block_right_image);
            colouredSideTagView = blockView.findViewById(R.id.coloured_side_tag);
        }
    }

}
