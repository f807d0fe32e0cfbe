/*
 * Binds one topic feed entry to its row views. setupBlockView fills title, time, description,
 * image or video, attachments and the left and right action groups from the TopicContent and from
 * the embedded data of a TopicBlockInfo. themeBlockView then sets fonts, and FeedTopicViewHolder
 * holds the extra views both methods read. Both overrides run the superclass version first, so
 * base setup is in place before the topic parts change it.
 */
package com.prirero.android.models.block.feed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.block.MultipleActionBlockData;

public class TopicBlockCreator extends TopLevelFeedBlockCreator<TopicContent, TopicBlockCreator.FeedTopicViewHolder> {

    public TopicBlockCreator() {
    }

    @Override
    public TopicBlockCreator setupBlockView() {
        // Base setup runs before any topic view is touched.
        super.setupBlockView();
        // An empty or null title hides the view instead of leaving a blank line. A non-empty one
        // is made visible again, which matters when a holder was hidden for an earlier entry.
        if (TextUtils.isEmpty(getBlockContent().getTitleText())) {
            viewHolder.titleView.setVisibility(View.GONE);
        } else {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(getBlockContent().getTitleText());
        }
        // Time is hidden when empty, but its text is set either way.
        viewHolder.tvTime.setVisibility(TextUtils.isEmpty(getBlockContent().getTime()) ? View.GONE : View.VISIBLE);
        viewHolder.tvTime.setText(getBlockContent().getTime());

        // The expand label comes from the translation key "feed.text_expand", not from layout
        // text.
        viewHolder.btnExpand.setText(TrHelper.getInstance().find("feed.text_expand"));

        setupVideoView();

        placeText(getBlockContent().getDescription(), viewHolder.tvDescription, viewHolder.btnExpand, viewHolder.llAttachments,
                getBlockContent().isShowFullText());

        // Image placement uses the content view's measured width, which Android reports as 0 until
        // the view has been measured. The video flag, the holder's video uri and its player view
        // go along in the same call.
        FeedHelper.placeImage(getBlockContent().getImageUrl(), getBlockContent().getImageAspectRatio(), viewHolder.blockContentView.getMeasuredWidth(),
                viewHolder.imageLayout, viewHolder.imageView, viewHolder.expand,
                viewHolder.imageProgress, getImageLoader(), cacheOnDiskOptions, getBlockContent().isVideoContent(),
                viewHolder.videoUri, viewHolder.playerVideoView);

        addAttachments(viewHolder.llAttachments, getBlockContent().getAttachments());

        // The block info must be a TopicBlockInfo, otherwise this cast throws ClassCastException.
        // Its embedded data supplies both action lists.
        MultipleActionBlockData<TopicContent> blockData = ((TopicBlockInfo) getBlockInfo()).getEmbeddedBlockData();

        // Left and right actions go to separate containers of the holder.
        addActions(blockData.getActions().getLeftActions(), viewHolder.mLeftActions, true);
        addActions(blockData.getActions().getRightActions(), viewHolder.mRightActions, false);

        // Padding is applied after the actions are added. getBottomPadding below gives margin_4
        // when actions show and 0 otherwise.
        applyBottomPadding();

        return this;
    }

    private void setVideoAutoPlay() {
        viewHolder.isAutoPlayVideo = getBlockContent().isAutoPlayVideo();
    }

    @Override
    public TopicBlockCreator themeBlockView() {
        super.themeBlockView();

        // Every font here is loaded from the Regular font file. Only the title differs, taking the
        // Bold weight.
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Bold.getWeight(), viewHolder.titleView);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvTime);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvDescription);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.btnExpand);

        return this;
    }

    @Override
    protected int getBottomPadding(boolean actionsVisible) {
        // getDimension returns pixels as a float, and the cast truncates, so 8.75 becomes 8.
        return actionsVisible ? (int)viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.margin_4) : 0;
    }

    /**
     * Adds the time, description and expand views to the base feed holder. They are looked up
     * once, in the constructor.
     */
    public static class FeedTopicViewHolder extends TopLevelFeedBlockCreator.FeedViewHolder {
        final TextView tvTime;
        final TextView tvDescription;
        final TextView btnExpand;

        public FeedTopicViewHolder(ViewGroup blockView) {
            super(blockView);

            tvTime = blockView.findViewById(R.id.tvTime);
            tvDescription = blockView.findViewById(R.id.tvDescription);
            btnExpand = blockView.findViewById(R.id.btnExpand);
        }

        @Override
        protected int getBlockTitleId() {
            return R.id.tvTitle;
        }
    }
}
