/*
 * Builds and refreshes the view for one inline feed block and the blocks nested under it.
 * setupBlockView fills the avatar, name, time, message, image or video preview, links, inline
 * actions and profile click handler from the block content, then calls createInnerBlocks.
 * createInnerBlocks renders nested blocks through their own block creators, which it caches and
 * reuses when a creator matches a block info, so only newly created views are animated. When a
 * load-previous action and a previous page both exist, a button above the nested blocks runs that
 * action's script, prepends the returned blocks and posts a rebuild; action results likewise post
 * addActions again.
 */
package com.prirero.android.models.block.feed;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.dialogs.feed.FeedExpandedVideoDialogFragment;
import com.prirero.android.helpers.ContextHelper;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.ViewHelper;
import com.prirero.android.models.AppScriptButton;
import com.prirero.android.models.AppScriptButtonClickListener;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;

public class InlineBlockCreator extends BaseFeedBlockCreator<InlineContent, InlineBlockCreator.InlineBlockViewHolder> {

    /**
     * Level of a block that is not nested; any other level removes the profile image's left
     * margin.
     */
    private static final int TOP_LEVEL = 1;
    /**
     * Tag set on the load-previous button view.
     */
    private static final String VIEW_TAG_LOAD_MORE_INNER_BLOCKS = "LoadMoreInnerBlocks";

    /**
     * Blocks overlapping load requests: set on click, and cleared on script success, script error,
     * or an IOException while starting the script.
     */
    private boolean isLoading = false;
    /**
     * Reset to 1 at each rebuild and incremented only when a new creator is made, so reused
     * creators keep the id they were given earlier.
     */
    int viewId = 1; // Ids given to the newly created inner block views
    /**
     * Creators from the last createInnerBlocks run, replaced wholesale each run so only creators
     * matching current block infos are kept for reuse.
     */
    private List<BlockCreator> cachedBlockCreators = new ArrayList<>();

    InlineBlockCreator() {

    }

    /**
     * Forwards the call to the cached nested creators so nested blocks stop listening as well.
     */
    @Override
    public void unregisterFromChanges() {
        super.unregisterFromChanges();
        for (BlockCreator blockCreator : cachedBlockCreators) {
            blockCreator.unregisterFromChanges();
        }
    }

    @Override
    public InlineBlockCreator setupBlockView() {
        super.setupBlockView();

        // Cleared first so no earlier avatar stays shown when the new URL is empty or still
        // loading.
        viewHolder.ivProfile.setImageDrawable(null);

        // Nested blocks drop the profile image's left margin; top-level blocks leave the layout
        // params untouched.
        if (getBlockContent().getLevel() != TOP_LEVEL) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHolder.ivProfile.getLayoutParams();
            layoutParams.leftMargin = 0;
            viewHolder.ivProfile.setLayoutParams(layoutParams);
        }

        ImageLoader imageLoader = getImageLoader();
        String profileImageUri = getBlockContent().getAvatarUrl();
        String profileImageLoadingUri = imageLoader.getLoadingUriForView(viewHolder.ivProfile);
        // Skipped when the URL is empty or when the loader is already loading this same URI into
        // the view, so an in-flight load is not restarted.
        if (!Strings.isNullOrEmpty(profileImageUri) && !profileImageUri.equals(profileImageLoadingUri)) {
            imageLoader.displayImage(profileImageUri, viewHolder.ivProfile, noCacheOptions);
        }

        viewHolder.tvName.setText(getBlockContent().getTitleText());
        viewHolder.tvTime.setText(getBlockContent().getTime());
        viewHolder.tvComment.setText(getBlockContent().getMessage());

        setupVideoView();

        // Uses the content view's measured width and viewHolder.videoUri, so it must run after
        // setupVideoView has set the URI.
        FeedHelper.placeImage(getBlockContent().getImageUrl(), getBlockContent().getImageAspectRatio(),
                viewHolder.blockContentView.getMeasuredWidth(),
                viewHolder.imageLayout, viewHolder.ivImage, viewHolder.expand, viewHolder.imageProgress,
                getImageLoader(), cacheOnDiskOptions,
                getBlockContent().isVideoContent(), viewHolder.videoUri, null);


        // An IndexOutOfBoundsException here is logged and swallowed so actions, profile handlers
        // and nested blocks are still set up.
        try {
            FeedHelper.applyFeedLinks(viewHolder.tvComment, getBlockContent().getLinks(), getActions().getLinks());
        } catch (IndexOutOfBoundsException oob) {
            PrireRoLog.e(getClass().getSimpleName(), "Error while applying feed links: ", oob);
        }

        addActions();

        // If the listener constructor rejects the profile action with IllegalArgumentException,
        // the avatar and name keep the listener they already had.
        try {
            AppScriptButtonClickListener profileClickListener = new AppScriptButtonClickListener(getActions().getFeedProfile());
            viewHolder.ivProfile.setOnClickListener(profileClickListener);
            viewHolder.tvName.setOnClickListener(profileClickListener);
        } catch (IllegalArgumentException e) {
            // No usable profile action, then do nothing
        }

        // Create the inner blocks
        createInnerBlocks();

        return this;
    }

    /**
     * The URI is set first because the click listener setup checks it.
     */
    private void setupVideoView() {
        setVideoUri();
        showPlayFullScreenVideoIcon();
        setVideoListeners();
    }

    /**
     * A non-empty video URL is passed through FeedHelper.getFeedVideoUrl before parsing; otherwise
     * the URI is cleared so an earlier block's video does not carry over.
     */
    private void setVideoUri() {
        if (getBlockContent().getVideoUrl() != null
                && !getBlockContent().getVideoUrl().isEmpty()) {
            String urlWithAuth = FeedHelper.getFeedVideoUrl(getBlockContent().getVideoUrl());
            viewHolder.videoUri = Uri.parse(urlWithAuth);
        } else {
            viewHolder.videoUri = null;
        }
    }

    /**
     * Makes the icon visible for video content; for other content the icon's visibility is left as
     * it was.
     */
    private void showPlayFullScreenVideoIcon() {
        if (getBlockContent().isVideoContent()) {
            viewHolder.playFullScreenVideo.setVisibility(View.VISIBLE);
        }
    }

    private void setVideoListeners() {
        // Tapping the image opens the video only when a video URI was set; the listener is
        // removed when there isn't one.
        if (viewHolder.videoUri != null) {
            viewHolder.imageLayout.setOnClickListener(v -> showExpandedVideoDialog());
        } else {
            viewHolder.imageLayout.setOnClickListener(null);
        }
    }

    /**
     * Walks from the image view's context to its activity to reach a fragment manager.
     */
    private void showExpandedVideoDialog() {
        Activity activity = ContextHelper.searchForActivity(viewHolder.ivImage.getContext());
        // The dialog needs PrireRoActivity's support fragment manager; for any other host context
        // the tap does nothing.
        if (activity != null && activity instanceof PrireRoActivity) {
            FeedExpandedVideoDialogFragment expandedImageFragment = FeedExpandedVideoDialogFragment
                    .newInstance(viewHolder.videoUri.toString());
            expandedImageFragment.show(((PrireRoActivity)activity).getSupportFragmentManager(), "FeedExpandedVideoDialog");
        }
    }

    /**
     * Rebuilds the inline action row from the left actions of the embedded block data;
     * mBlockLeftActionListener calls this again after an action result.
     */
    private void addActions() {

        // Inline actions are taken from the left actions list.
        List<AppScriptButton> actions = ((MultipleActionBlockData) getBlockInfo().getEmbeddedBlockData()).getActions().getLeftActions();

        // An empty action list hides the whole row.
        if (actions.isEmpty()) {
            viewHolder.llActions.setVisibility(View.GONE);
        } else {
            viewHolder.llActions.setVisibility(View.VISIBLE);
            // Cleared so repeated calls do not stack duplicate buttons.
            viewHolder.llActions.removeAllViews();
            for (int i = 0; i < actions.size(); i++) {
                AppScriptButton action;
                // Elements that are not AppScriptButton at runtime are converted with the shared
                // ObjectMapper; the converted copy is not written back to the list.
                if (actions.get(i) instanceof AppScriptButton) {
                    action = (AppScriptButton) actions.get(i);
                } else {
                    action = ObjectMapperFactory.getObjectMapper().convertValue(actions.get(i), AppScriptButton.class);
                }
                // Only the first action passes true as the second-to-last argument; all others
                // pass false.
                if (i == 0) {
                    action.addAction(viewHolder.llActions, viewHolder, getBlockInfo(), mBlockLeftActionListener,
                            0, 0, false, R.style.SocialFeed_InlineActionsLabel, true, false);
                } else {
                    action.addAction(viewHolder.llActions, viewHolder, getBlockInfo(), mBlockLeftActionListener,
                            0, 0, false, R.style.SocialFeed_InlineActionsLabel, false, false);
                }
            }
        }
    }

    /**
     * Builds a full-width, centred text button labelled from the load-previous action and adds it,
     * with separators, to the nested blocks container.
     */
    protected void addLoadMoreNestedBlocksButton() {

        TextView textView = new TextView(viewHolder.blockContentView.getContext());
        //noinspection deprecation
        TextViewCompat.setTextAppearance(textView, R.style.SocialFeed_InlineButton);

        //noinspection deprecation
        ViewHelper.setBackgroundSelector(textView, false);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);

        // 4 dp converted to pixels for the current screen, e.g. 8 px at a density of 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, textView.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setTag(VIEW_TAG_LOAD_MORE_INNER_BLOCKS);

        String label;
        label = getActions().getLoadPrevious().getLabel();
        textView.setText(label);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(), textView);

        // Ignored while a load is in progress; otherwise shows the loading text in the info color
        // without a background.
        textView.setOnClickListener(v -> {
            if (!isLoading) {
                isLoading = true;
                textView.setText(TrHelper.getInstance().findBundled("general.loading_data"));
                textView.setTextColor(textView.getResources().getColor(R.color.social_feed_text_info));
                textView.setBackground(null);

                AsExecutor asExecutor = AsExecutor.getInstance();

                try {
                    // Unchecked cast: the block info is assumed to be an AdjustableSizeBlockInfo
                    // of InlineContent.
                    AdjustableSizeBlockInfo<InlineContent> blockInfo = (AdjustableSizeBlockInfo<InlineContent>) getBlockInfo();
                    AppScriptInfo action = blockInfo.getEmbeddedBlockData().getActions().getLoadPrevious();

                    // Copies the action's params into a new map so adding the page does not change
                    // the action's own map.
                    Map<String, Object> params = new HashMap<>();
                    if (action.getParams() != null) {
                        params.putAll(action.getParams());
                    }
                    // Overwrites any page key that came from the action's params.
                    params.put("page", getBlockContent().getPreviousPage());

                    String scriptSource = AppScripts.INSTANCE.getJsSourceCode(action.getJsPath());
                    asExecutor.runScript(scriptSource, params,
                                    action.getJsPath(), new OnScriptExecutedCallBack() {
                                @Override
                                public void onSuccessResult(Object resultObj) {
                                    isLoading = false;
                                    // Only a NativeArray result adds blocks; any other result just
                                    // clears isLoading.
                                    if (resultObj instanceof NativeArray) {
                                        NativeArray array = (NativeArray) resultObj;
                                        List<InlineBlockInfo> newBlockInfos = new ArrayList<>();
                                        for (int i = 0; i < array.getLength(); i++) {
                                            // Each array element is converted to an
                                            // InlineBlockInfo with the shared ObjectMapper.
                                            InlineBlockInfo inlineBlockInfo = ObjectMapperFactory.getObjectMapper().convertValue(array.get(i), InlineBlockInfo.class);
                                            newBlockInfos.add(inlineBlockInfo);
                                        }
                                        // The new blocks are prepended because they are earlier
                                        // pages. The inner block views are then rebuilt on the UI
                                        // thread.
                                        getBlockContent().getInlineBlocks().addAll(0, newBlockInfos);
                                        // The rebuild discards this button and adds a new one only
                                        // if canLoadMoreNestedBlocks still holds.
                                        viewHolder.blockContentView.post(InlineBlockCreator.this::createInnerBlocks);
                                    }
                                }

                                @Override
                                public void onErrorResult(Throwable error) {
                                    isLoading = false;
                                }
                            });

                } catch (IOException e) {
                    // The flag is reset so the button can be tapped again.
                    e.printStackTrace();
                    isLoading = false;
                }
            }
        });

        // A separator always sits above the button; the one below is added only when nested blocks
        // follow.
        ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
        viewHolder.llInnerBlocks.addView(textView);
        if (!getBlockContent().getInlineBlocks().isEmpty()) {
            ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
        }
    }

    @Override
    protected void createInnerBlocks() {

        // Removes the button, separators and all nested block views; reused block views are added
        // back below.
        viewHolder.llInnerBlocks.removeAllViews();

        if (canLoadMoreNestedBlocks()) {
            addLoadMoreNestedBlocksButton();
        }

        // With a load button and three blocks the order is separator, button, separator, block,
        // separator, block, separator, block; without the button it is separator, block,
        // separator, block, separator, block.
        if (hasNestedBlocks()) {
            List<BlockCreator> newBlockCreators = new ArrayList<>();
            // Ids restart at 1 on each rebuild.
            viewId = 1;
            int nInnerBlocks = getBlockContent().getInlineBlocks().size();
            for (int i = 0; i < nInnerBlocks; i++) {

                if (i == 0 && !canLoadMoreNestedBlocks()) {
                    // Don't add the line above if there is also a load more button
                    ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
                }

                BlockCreator blockCreator;

                boolean animate = false;

                // Find a matching cached block creator if there is one and use that
                BlockInfo blockInfo = getBlockContent().getInlineBlocks().get(i);
                // A reused creator keeps its view and is neither set up, themed nor animated
                // again.
                blockCreator = getCachedBlockCreator(blockInfo);
                if (blockCreator == null) {
                    // New creators get the next id, are set up and themed, and are marked for the
                    // load animation.
                    blockCreator = blockInfo.getNewBlockCreator().createNewBlockView(
                            viewHolder.llInnerBlocks, viewId++).setupBlockView().themeBlockView();
                    animate = true;
                }

                View view = blockCreator.getBlockView();
                // Reused views were detached by removeAllViews above, so they can be added again
                // here.
                viewHolder.llInnerBlocks.addView(view);

                if (animate) {
                    FeedHelper.animateInlineOnLoad(view);
                }

                // No separator after the last block.
                if (i < nInnerBlocks - 1) {
                    ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
                }

                newBlockCreators.add(blockCreator);
            }

            // The cache is replaced only after the loop so lookups during the loop still see the
            // previous run's creators.
            cachedBlockCreators.clear();
            cachedBlockCreators.addAll(newBlockCreators);
        }
    }

    /**
     * Linear search that returns the first creator whose isFromBlockInfo accepts the block info,
     * or null when none does.
     */
    public BlockCreator getCachedBlockCreator(BlockInfo blockInfo) {
        for (BlockCreator blockCreator : cachedBlockCreators) {
            if (blockCreator.isFromBlockInfo(blockInfo)) {
                return blockCreator;
            }
        }

        return null;
    }

    /**
     * Tints the image progress spinner with the primary color and sets fonts: the name uses the
     * regular font file at bold weight, time and comment use regular weight.
     */
    @Override
    public InlineBlockCreator themeBlockView() {

        viewHolder.imageProgress.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(),
                PorterDuff.Mode.SRC_ATOP);

        // Font weights
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Bold.getWeight(), viewHolder.tvName);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvTime);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvComment);

        return this;
    }

    private boolean hasNestedBlocks() {
        return !getBlockContent().getInlineBlocks().isEmpty();
    }

    /**
     * Both the load-previous action and a previous page must exist for the button to appear.
     */
    private boolean canLoadMoreNestedBlocks() {
        return getActions().getLoadPrevious() != null && getBlockContent().getPreviousPage() != null;
    }

    @Override
    public void onBlockVisible() {
        super.onBlockVisible();
    }

    @Override
    public void onBlockHidden() {
        super.onBlockHidden();
    }

    /**
     * The left action callback. Replaces the matching action with the returned one and redraws the actions.
     */
    private AppScriptButtonClickListener.OnResult mBlockLeftActionListener = new AppScriptButtonClickListener.OnResult() {

        @Override
        public void onSuccess(BlockCreator.BlockViewHolder viewHolder, AppScriptButton action, BlockInfo blockInfo) {
            // Finds the left action whose order matches the returned one, replaces it in the block
            // info's list, posts addActions to redraw and stops at the first match.
            if (action.getIconUrl() != null || action.getLabel() != null) {
                AdjustableSizeBlockInfo<InlineContent> adjustableSizeBlockInfo = (AdjustableSizeBlockInfo<InlineContent>) blockInfo;
                List<AppScriptButton> actions = adjustableSizeBlockInfo.getEmbeddedBlockData().getActions().getLeftActions();
                for (int i = 0; i < actions.size(); i++) {
                    // List entries are converted before comparing because they may not be
                    // AppScriptButton instances at runtime.
                    AppScriptButton listAction = ObjectMapperFactory.getObjectMapper().convertValue(actions.get(i), AppScriptButton.class);
                    if (listAction.getOrder() == action.getOrder()) {
                        actions.set(i, action);
                        viewHolder.blockContentView.post(InlineBlockCreator.this::addActions);
                        break;
                    }
                }
            }
        }

        // Errors leave the actions as they are.
        @Override
        public void onError(final Throwable error, BlockViewHolder viewHolder, BlockInfo blockInfo) {
        }
    };

    /**
     * This class holds the views of an inline block
     */
    public static class InlineBlockViewHolder extends BlockCreator.BlockViewHolder {

        final ImageView ivProfile;
        final TextView tvName;
        final TextView tvTime;
        final TextView tvComment;
        final ImageView ivImage;
        final LinearLayout llActions;
        final LinearLayout llInnerBlocks;
        final View imageLayout;
        final ProgressBar imageProgress;
        final ImageView expand;
        /**
         * Shown by showPlayFullScreenVideoIcon for video content.
         */
        ImageView playFullScreenVideo;
        /**
         * Set by setVideoUri; read by FeedHelper.placeImage and by the image click handler that
         * opens the video dialog.
         */
        Uri videoUri;

        /**
         * The name text view serves as the block title.
         */
        @Override
        protected int getBlockTitleId() {
            return R.id.tvName;
        }

        /**
         * Looks up every child view by id once; the image comes from ivCommentImage, the image
         * container from rlImage and the expand icon from ivFullscreen.
         */
        public InlineBlockViewHolder(ViewGroup blockView) {
            super(blockView);
            ivProfile = blockView.findViewById(R.id.ivProfile);
            tvName = blockView.findViewById(R.id.tvName);
            tvTime = blockView.findViewById(R.id.tvTime);
            tvComment = blockView.findViewById(R.id.tvComment);
            ivImage = blockView.findViewById(R.id.ivCommentImage);
            llActions = blockView.findViewById(R.id.llActions);
            llInnerBlocks = blockView.findViewById(R.id.llInnerBlocks);
            imageLayout = blockView.findViewById(R.id.rlImage);
            imageProgress = blockView.findViewById(R.id.imageProgress);
            expand = blockView.findViewById(R.id.ivFullscreen);
            playFullScreenVideo = blockView.findViewById(R.id.playFullScreenVideo);
        }
    }

}
