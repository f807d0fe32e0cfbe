/*
 * Builds the view for a comment feed block. After the parent's setup it loads the avatar, sets the
 * name, composes a details line from time, company and position, and places the message,
 * attachments, video and image. It then adds left and right action buttons, applies bottom padding
 * and wires the profile action to the avatar, name and details views. themeBlockView sets fonts,
 * and getBottomPadding picks the padding from what is visible. The nested view holder looks up the
 * comment's views by id.
 */
package com.prirero.android.models.block.feed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.AppScriptButtonClickListener;
import com.prirero.android.models.block.MultipleActionBlockData;

public class CommentBlockCreator extends TopLevelFeedBlockCreator<CommentContent, CommentBlockCreator.FeedCommentViewHolder> {

    /**
     * Package-private; CommentBlockInfo creates instances through getBlockCreatorInner.
     */
    CommentBlockCreator() {
    }

    @Override
    public CommentBlockCreator setupBlockView() {
        super.setupBlockView();

        ImageLoader imageLoader = getImageLoader();

        // The URI already loading into the avatar is read before the view is cleared, so a load
        // already running for the same URL is not started again.
        String presentLoadingUri = imageLoader.getLoadingUriForView(viewHolder.ivProfile);
        viewHolder.ivProfile.setImageDrawable(null);

        String avatarUri = getBlockContent().getAvatarUrl();

        if (!Strings.isNullOrEmpty(avatarUri) && !avatarUri.equals(presentLoadingUri)) {
            imageLoader.displayImage(avatarUri, viewHolder.ivProfile, noCacheOptions);
        }

        // user name label
        viewHolder.tvPaxName.setText(getBlockContent().getTitleText());

        // user details label
        StringBuilder sb = new StringBuilder();
        // Separators go only between present parts: time "T", company "C", position "P" gives "T •
        // C • P"; only company and position gives "C • P"; only position gives "P", because a
        // bullet before position needs time or company.
        if (!Strings.isNullOrEmpty(getBlockContent().getTime())) {
            sb.append(getBlockContent().getTime());
        }
        if (!Strings.isNullOrEmpty(getBlockContent().getTime()) && !Strings.isNullOrEmpty(getBlockContent().getCompany())) {
            sb.append(" \u2022 ");
        }
        if (!Strings.isNullOrEmpty(getBlockContent().getCompany())) {
            sb.append(getBlockContent().getCompany());
        }
        if (!(Strings.isNullOrEmpty(getBlockContent().getCompany()) && Strings.isNullOrEmpty(getBlockContent().getTime()))
            && !Strings.isNullOrEmpty(getBlockContent().getPosition())) {
            sb.append(" \u2022 ");
        }
        if (!Strings.isNullOrEmpty(getBlockContent().getPosition())) {
            sb.append(getBlockContent().getPosition());
        }

        // With none of the three parts the builder is empty and the details view is hidden.
        viewHolder.tvUserDetails.setVisibility(TextUtils.isEmpty(sb) ? View.GONE : View.VISIBLE);
        viewHolder.tvUserDetails.setText(sb);

        // expand button label
        viewHolder.btnExpand.setText(TrHelper.getInstance().find("feed.text_expand"));

        // set comment text
        placeText(getBlockContent().getMessage(),
            viewHolder.tvComment,
            viewHolder.btnExpand,
            viewHolder.llAttachments,
            getBlockContent().isShowFullText());

        // add attachments
        addAttachments(viewHolder.llAttachments, getBlockContent().getAttachments());

        // add video
        setupVideoView();

        // set image
        FeedHelper.placeImage(
            getBlockContent().getCommentImageUrl(),
            getBlockContent().getImageAspectRatio(),
            viewHolder.blockContentView.getMeasuredWidth(),
            viewHolder.imageLayout,
            viewHolder.imageView,
            viewHolder.expand,
            viewHolder.imageProgress,
            getImageLoader(),
            cacheOnDiskOptions,
            getBlockContent().isVideoContent(),
            viewHolder.videoUri,
            viewHolder.playerVideoView
        );

        // Assumes the block info is a CommentBlockInfo; actions come from its embedded block data,
        // not from the content.
        MultipleActionBlockData<CommentContent> blockData = ((CommentBlockInfo) getBlockInfo()).getEmbeddedBlockData();

        // add action buttons
        addActions(blockData.getActions().getLeftActions(), viewHolder.mLeftActions, true);
        addActions(blockData.getActions().getRightActions(), viewHolder.mRightActions, false);

        // Runs after the action rows are filled, since getBottomPadding reads their visibility.
        applyBottomPadding();

        // An unusable profile action leaves the profile views without a click listener
        try {
            // One listener instance is shared by the avatar, details and name views.
            AppScriptButtonClickListener mAppScriptClickListener = new AppScriptButtonClickListener(blockData.getActions().getFeedProfile());
            viewHolder.ivProfile.setOnClickListener(mAppScriptClickListener);
            viewHolder.tvUserDetails.setOnClickListener(mAppScriptClickListener);
            viewHolder.tvPaxName.setOnClickListener(mAppScriptClickListener);
        } catch (IllegalArgumentException ignored) {
        }

        return this;
    }

    @Override
    public CommentBlockCreator themeBlockView() {
        super.themeBlockView();

        // The name uses the regular font file but at bold weight.
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), viewHolder.tvPaxName);

        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvUserDetails);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight());

        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvComment);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.btnExpand);
        return this;
    }

    /**
     * Worked values: showActions true gives 4; false gives 16 when the top row is empty and 0
     * otherwise; the value goes through DeviceHelper.fromDensity and is truncated to int.
     */
    @Override
    protected int getBottomPadding(boolean showActions) {
        // The top row counts as shown if the message is non-empty or the left actions, right
        // actions or inner blocks view is visible.
        boolean topRowSectionDisplayed = !Strings.isNullOrEmpty(getBlockContent().getMessage())
                || viewHolder.mLeftActions.getVisibility() == View.VISIBLE
                || viewHolder.mRightActions.getVisibility() == View.VISIBLE
                || viewHolder.llInnerBlocks.getVisibility() == View.VISIBLE;

        float padding;

        // less padding when actions are shown
        if (showActions) {
            padding = 4;
        } else {
            padding =
                // when nothing displayed in top row, still display some padding below profile image area..
                !topRowSectionDisplayed ? 16 : 0;
        }

        return (int) DeviceHelper.fromDensity(padding);
    }

    public static class FeedCommentViewHolder extends TopLevelFeedBlockCreator.FeedViewHolder {

        /**
         * Field initializers run after the super constructor returns, so titleView is already
         * resolved through getBlockTitleId and the name label aliases it.
         */
        final TextView tvPaxName = this.titleView;
        final ImageView ivProfile;
        final TextView tvUserDetails;
        final TextView tvComment;
        final TextView btnExpand;


        public FeedCommentViewHolder(ViewGroup blockView) {
            super(blockView);

            ivProfile = blockView.findViewById(R.id.ivProfile);
            tvUserDetails = blockView.findViewById(R.id.tvInfo);
            tvComment = blockView.findViewById(R.id.tvComment);
            btnExpand = blockView.findViewById(R.id.btnExpand);
        }

        /**
         * Points the parent's title view at the name TextView.
         */
        @Override
        protected int getBlockTitleId() {
            return R.id.tvName;
        }
    }
}
