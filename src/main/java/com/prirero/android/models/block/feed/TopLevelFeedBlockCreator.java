/*
 * Builds and binds a top-level feed block: supplementary text, nested inline blocks, left and
 * right script actions, attachments, long text with a "show more" control, and an optional video
 * played under a Toro container. setupBlockView fills the supplementary text and then rebuilds the
 * inner blocks, reusing cached child creators whose block info still matches. The load-previous
 * row runs a JS script, turns its array result into InlineBlockInfo objects, puts them at the
 * front of the content's inline list and rebuilds the inner blocks on the UI thread. Action
 * scripts report back through two static listeners, which replace the matching action by order and
 * refresh its icon and label. The nested view holder is the ToroPlayer: it creates its
 * ExoPlayerViewHelper in initialize and drops it in release, and block visibility resumes or
 * pauses that helper.
 */
package com.prirero.android.models.block.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.ContextHelper;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.ViewHelper;
import com.prirero.android.models.AppScriptButton;
import com.prirero.android.models.AppScriptButtonClickListener;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.FeedAttachment;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;

/**
 * C is the top-level content type and H the holder, which must extend FeedViewHolder so the shared
 * views it looks up (action rows, inner blocks, attachments, image and player) are there for the
 * methods below.
 */
public abstract class TopLevelFeedBlockCreator<C extends TopLevelFeedContent, H extends TopLevelFeedBlockCreator.FeedViewHolder> extends BaseFeedBlockCreator<C, H> {

    /**
     * placeText cuts text longer than this unless full text is asked for; a 250-character text
     * shows its first 200 characters plus "...".
     */
    public static final int ELLIPSIZE_MAX_CHARS = 200;

    protected static final String I18N_FEED_TEXT_EXPAND = "feed.text_expand";
    /**
     * One shared mapper turns loosely typed action entries and script results into model objects.
     */
    protected static final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
    /**
     * Static, so all instances share it; the holder and block info passed in pick which block is
     * updated. It only acts when the returned action has an icon URL or a label, and it then finds
     * the stored left action whose order matches.
     */
    protected static AppScriptButtonClickListener.OnResult mBlockLeftActionListener = new AppScriptButtonClickListener.OnResult() {
        @Override
        public void onSuccess(BlockCreator.BlockViewHolder viewHolder, AppScriptButton action, BlockInfo blockInfo) {
            if(action.getIconUrl() != null || action.getLabel() != null) {
                // Throws ClassCastException if the block info is not an AdjustableSizeBlockInfo.
                AdjustableSizeBlockInfo adjustableSizeBlockInfo = (AdjustableSizeBlockInfo) blockInfo;
                List<AppScriptButton> leftActions = adjustableSizeBlockInfo.getEmbeddedBlockData().getActions().getLeftActions();
                for(int i = 0; i < leftActions.size(); i++){
                    // Each stored entry goes through the mapper before its order is compared with
                    // the returned action.
                    AppScriptButton listAction = objectMapper.convertValue(leftActions.get(i), AppScriptButton.class);
                    // The first entry with the same order wins and the return ends the search; if
                    // no order matches, neither the data nor the views change.
                    if(listAction.getOrder() == action.getOrder()){
                        // The stored action is replaced, so later rebinds show the version the
                        // script returned.
                        adjustableSizeBlockInfo.getEmbeddedBlockData().getActions().getLeftActions().set(i, action);
                        FeedViewHolder holder = (FeedViewHolder) viewHolder;
                        // An effectively final copy of i for the lambda; the list index is reused
                        // as the child index inside mLeftActions.
                        int actionIndex = i;
                        // Posting to the content view runs the view changes on the UI thread,
                        // since the script callback may arrive on another thread.
                        holder.blockContentView.post(() -> {
                            ImageView icon = holder.mLeftActions.getChildAt(actionIndex).findViewById(R.id.ivActionIcon);
                            // A null or empty icon URL hides the icon rather than leaving the old
                            // image.
                            if(!Strings.isNullOrEmpty(action.getIconUrl())) {
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                icon.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(action.getIconUrl(), icon);

                            }else{
                                icon.setVisibility(View.GONE);
                            }
                            TextView label = holder.mLeftActions.getChildAt(actionIndex).findViewById(R.id.tvActionLabel);
                            // A null or empty label hides the label view.
                            if(!Strings.isNullOrEmpty(action.getLabel())){
                                label.setText(action.getLabel());
                                label.setVisibility(View.VISIBLE);
                            }else{
                                label.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                }
            }
        }

        // Errors are ignored: the stored action and its views stay as they were.
        @Override
        public void onError(Throwable error, BlockCreator.BlockViewHolder viewHolder, BlockInfo blockInfo) {

        }
    };

    /**
     * Same as the left listener, but it matches against the right actions and updates the children
     * of mRightActions.
     */
    protected static AppScriptButtonClickListener.OnResult mBlockRightActionListener = new AppScriptButtonClickListener.OnResult() {
        @Override
        public void onSuccess(BlockCreator.BlockViewHolder viewHolder, AppScriptButton action, BlockInfo blockInfo) {
            if(action.getIconUrl() != null || action.getLabel() != null) {
                AdjustableSizeBlockInfo adjustableSizeBlockInfo = (AdjustableSizeBlockInfo) blockInfo;
                List<AppScriptButton> rightActions = adjustableSizeBlockInfo.getEmbeddedBlockData().getActions().getRightActions();
                for(int i = 0; i < rightActions.size(); i++){
                    AppScriptButton listAction = objectMapper.convertValue(rightActions.get(i), AppScriptButton.class);
                    if(listAction.getOrder() == action.getOrder()){
                        adjustableSizeBlockInfo.getEmbeddedBlockData().getActions().getRightActions().set(i, action);
                        FeedViewHolder holder = (FeedViewHolder) viewHolder;
                        int actionIndex = i;
                        holder.blockContentView.post(() -> {
                            ImageView icon = holder.mRightActions.getChildAt(actionIndex).findViewById(R.id.ivActionIcon);
                            if(!Strings.isNullOrEmpty(action.getIconUrl())) {
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                icon.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(action.getIconUrl(), icon);

                            }else{
                                icon.setVisibility(View.GONE);
                            }
                            TextView label = holder.mRightActions.getChildAt(actionIndex).findViewById(R.id.tvActionLabel);
                            if(!Strings.isNullOrEmpty(action.getLabel())){
                                label.setText(action.getLabel());
                                label.setVisibility(View.VISIBLE);
                            }else{
                                label.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                }
            }
        }

        @Override
        public void onError(Throwable error, BlockCreator.BlockViewHolder viewHolder, BlockInfo blockInfo) {

        }
    };
    /**
     * Tag set on the load-previous row so the row can be told apart from inner block views.
     */
    private static final String VIEW_TAG_LOAD_PREVIOUS_BLOCKS = "LoadPreviousBlocks";
    /**
     * Keeps repeated taps from starting a second load while one runs; it is cleared on success, on
     * error and when reading the script fails.
     */
    private boolean isLoading = false;
    /**
     * Id handed to each newly created inner block view; createInnerBlocks resets it to 1, and
     * reused cached creators take no id, so ids run 1, 2, 3 only among new views of one rebuild.
     */
    int viewId = 1;
    /**
     * Inner block creators from the last rebuild, reused when their block info still matches so
     * views and state survive a rebuild.
     */
    protected List<BlockCreator> cachedBlockCreators = new ArrayList<>();

    /**
     * Unregistering also reaches the cached inner creators, which registered their own reload
     * triggers when they were created.
     */
    @Override
    public void unregisterFromChanges() {
        super.unregisterFromChanges();
        for(BlockCreator blockCreator : cachedBlockCreators){
            blockCreator.unregisterFromChanges();
        }
    }

    @Override
    public void onReloadTriggered() {

    }

    /**
     * Subclasses must call this. The supplementary text is clickable only when a supplementary
     * action exists; with no text it is hidden and made unclickable.
     */
    @CallSuper
    @Override
    public BlockCreator setupBlockView() {
        super.setupBlockView();
        if(!Strings.isNullOrEmpty(getBlockContent().getSupplementaryText())){
            viewHolder.supplementaryText.setVisibility(View.VISIBLE);
            viewHolder.supplementaryText.setText(getBlockContent().getSupplementaryText());
            if(getActions().getSupplementary() != null){
                viewHolder.supplementaryText.setOnClickListener(new AppScriptButtonClickListener(getActions().getSupplementary()));
                viewHolder.supplementaryText.setClickable(true);
            }else{
                viewHolder.supplementaryText.setClickable(false);
            }
        }else{
            viewHolder.supplementaryText.setVisibility(View.GONE);
            viewHolder.supplementaryText.setClickable(false);
        }
        // Inner blocks are rebuilt on every setup, after the supplementary text.
        createInnerBlocks();
        return this;
    }

    @CallSuper
    @Override
    public BlockCreator themeBlockView() {
        // Supplementary text uses the event theme's regular font and weight.
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.supplementaryText);
        // Tints the spinner shown while video loads with the primary color.
        viewHolder.imageProgress.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        return this;
    }

    /**
     * Stores the URI and the autoplay flag on the holder; initialize and play read them later, so
     * this must run before the player is set up.
     */
    protected void setupVideoView() {
        setVideoUri();
        setVideoAutoPlay();
    }

    private void setVideoUri() {
        if (getBlockContent().getVideoUrl() != null && !getBlockContent().getVideoUrl().isEmpty()) {
            // The feed URL goes through FeedHelper to get the URL the player loads.
            String urlWithAuth = FeedHelper.getFeedVideoUrl(getBlockContent().getVideoUrl());
            viewHolder.videoUri = Uri.parse(urlWithAuth);
        } else {
            // A null URI stops initialize from creating a player, so a block with no video keeps
            // only its image.
            viewHolder.videoUri = null;
        }
    }

    private void setVideoAutoPlay() {
        viewHolder.isAutoPlayVideo = getBlockContent().isAutoPlayVideo();
    }

    /**
     * Both the action and a previous page value are needed; without either, no load-previous row
     * is added.
     */
    private boolean canLoadPrevious(){
        return getActions().getLoadPrevious() != null && getBlockContent().getPreviousPage() != null;
    }

    /**
     * Rebuilds inner blocks from the content's inline list. With three blocks and no load-previous
     * row the order is separator, B1, separator, B2, separator, B3; with the row, its own
     * separators replace the leading one.
     */
    @Override
    protected void createInnerBlocks() {
        // Clears old views first so a rebuild does not stack blocks or separators.
        viewHolder.llInnerBlocks.removeAllViews();

        if( getBlockContent() != null && getBlockContent().getInlineBlocks() != null && ! getBlockContent().getInlineBlocks().isEmpty()){
            viewHolder.llInnerBlocks.setVisibility(View.VISIBLE);
            if(canLoadPrevious()){
                addLoadPreviousButton(viewHolder.llInnerBlocks);
            }
            List<BlockCreator> newBlockCreators = new ArrayList<>();
            // Ids start again at 1 for each rebuild.
            viewId = 1;
            int innerBlocksSize = getBlockContent().getInlineBlocks().size();
            for( int i = 0; i < innerBlocksSize; i++ ) {
                BlockInfo<InlineContent, MultipleActionBlockData.Actions> blockInfo = getBlockContent().getInlineBlocks().get(i);
                if(i == 0 && !canLoadPrevious()){
                    ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
                }
                // A cached creator made from the same block info is reused instead of inflating a
                // new view.
                BlockCreator inlineBlockCreator = getCachedBlockCreator(blockInfo);
                if(inlineBlockCreator == null){
                    // New creators are created, set up, themed and registered for reload triggers
                    // in that order, so they are ready before their view is added.
                    inlineBlockCreator = blockInfo.getNewBlockCreator()
                            .createNewBlockView(viewHolder.llInnerBlocks, viewId++)
                            .setupBlockView()
                            .themeBlockView()
                            .registerReloadTriggers();
                }

                View blockView = inlineBlockCreator.getBlockView();
                // A reused view may still sit in its former parent, and a view with a parent
                // cannot be added again. A parent that is not a ViewGroup is left as is.
                if(blockView.getParent() != null){
                    try{
                        ((ViewGroup)blockView.getParent()).removeView(blockView);
                    }catch(ClassCastException ignored){

                    }
                }
                viewHolder.llInnerBlocks.addView(blockView);
                // Separator after every block except the last.
                if( ! (i >= innerBlocksSize - 1) ){
                    ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
                }
                newBlockCreators.add(inlineBlockCreator);
            }
            // The cache now holds only the creators used in this rebuild, in list order.
            cachedBlockCreators.clear();
            cachedBlockCreators.addAll(newBlockCreators);
        }else{
            // Null content or a null or empty inline list hides the container.
            viewHolder.llInnerBlocks.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search that returns the first creator built from the given block info, or null.
     */
    private BlockCreator getCachedBlockCreator(BlockInfo blockInfo) {
        for(BlockCreator creator : cachedBlockCreators){
            if(creator.isFromBlockInfo(blockInfo)){
                return creator;
            }
        }
        return null;
    }

    /**
     * Adds a full-width, centered text row that loads the previous page when tapped, with
     * separator lines above and below it.
     */
    private void addLoadPreviousButton(LinearLayout linearLayout) {
        TextView textView = new TextView(viewHolder.blockContentView.getContext());
        TextViewCompat.setTextAppearance(textView, R.style.SocialFeed_Description);
        ViewHelper.setBackgroundSelector(textView, false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // 4 dp turned into pixels; at density 2.0 that is 8 px of top and bottom padding.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, textView.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setTag(VIEW_TAG_LOAD_PREVIOUS_BLOCKS);
        String label = getActions().getLoadPrevious().getLabel();
        textView.setText(label);
        // A tap while a load runs does nothing. Otherwise the row shows the bundled loading text
        // in the info color and loses its background.
        textView.setOnClickListener(view -> {
            if(!TopLevelFeedBlockCreator.this.isLoading) {
                TopLevelFeedBlockCreator.this.isLoading = true;
                textView.setText(TrHelper.getInstance().findBundled("general.loading_data"));
                textView.setTextColor(textView.getResources().getColor(R.color.social_feed_text_info));
                textView.setBackground(null);
                AsExecutor executor = AsExecutor.getInstance();

                try {
                    // The action comes from the embedded block data, which requires the block info
                    // to be an AdjustableSizeBlockInfo.
                    AppScriptInfo action = ((AdjustableSizeBlockInfo)getBlockInfo()).getEmbeddedBlockData().getActions().getLoadPrevious();
                    Map<String, Object> params = new HashMap<>();
                    if (action.getParams() != null)
                        params.putAll(action.getParams());
                    // The page is put after copying the action's params, so it replaces any "page"
                    // value they already held.
                    params.put("page", getBlockContent().getPreviousPage());
                    // Reading the script source can throw IOException, handled below by clearing
                    // the loading flag.
                    String scriptSource = AppScripts.INSTANCE.getJsSourceCode(action.getJsPath());
                    executor.runScript(scriptSource, params, action.getJsPath(), new OnScriptExecutedCallBack() {
                        @Override
                        public void onSuccessResult(Object resultObj) {
                            // The flag is cleared before the type check, so a result that is not
                            // an array also allows another try.
                            TopLevelFeedBlockCreator.this.isLoading = false;
                            // Only a NativeArray result changes anything; its elements are
                            // converted one by one into InlineBlockInfo.
                            if (resultObj instanceof NativeArray) {
                                NativeArray array = (NativeArray) resultObj;
                                final List<InlineBlockInfo> newBlockInfos = new ArrayList<>();
                                for (int i = 0; i < array.getLength(); i++) {
                                    final InlineBlockInfo inlineBlockInfo = objectMapper.convertValue(array.get(i), InlineBlockInfo.class);
                                    newBlockInfos.add(inlineBlockInfo);
                                }
                                // Blocks from the earlier page are inserted at the front of the
                                // list, before the blocks already shown, and the views are rebuilt
                                // on the UI thread.
                                viewHolder.blockContentView.post(() -> {
                                    // The rebuild reuses cached creators for blocks already shown,
                                    // so only the prepended blocks get new views.
                                    getBlockContent().getInlineBlocks().addAll(0, newBlockInfos);
                                    createInnerBlocks();
                                });
                            }
                        }

                        @Override
                        public void onErrorResult(Throwable error) {
                            TopLevelFeedBlockCreator.this.isLoading = false;
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    isLoading = false;
                }
            }
        });
        // The separators go into llInnerBlocks and the row into the given layout, which is
        // llInnerBlocks in the only call here, so the row ends up framed.
        ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
        linearLayout.addView(textView);
        ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
    }

    /**
     * Bottom padding for the block's layout; hasActions says whether an action row is the last
     * visible part.
     */
    abstract protected int getBottomPadding(boolean hasActions);

    /**
     * Shows the text and, when it is long and full text is not asked for, shortens it and shows
     * the "show more" button; the bottom layout is anchored below whichever view ends the text.
     */
    protected void placeText(String textToShow, TextView textView, TextView showMoreButton, View bottomLayout, boolean showFullText) {
        ConstraintLayout.LayoutParams bottomLayoutParams = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
        if (TextUtils.isEmpty(textToShow)) {
            textView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
            // With no text, both views are hidden and the bottom layout hangs below the hidden
            // text view.
            bottomLayoutParams.topToBottom = textView.getId();
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(textToShow);

            // For a 250-character text with showFullText false: 200 characters plus "...", button
            // visible, bottom layout anchored to the button.
            if (!showFullText && textToShow.length() > ELLIPSIZE_MAX_CHARS) {
                textView.setText(textToShow.substring(0, ELLIPSIZE_MAX_CHARS) + "...");
                showMoreButton.setTextColor(Themer.getColorPrimary());
                showMoreButton.setVisibility(View.VISIBLE);
                bottomLayoutParams.topToBottom = showMoreButton.getId();

                showMoreButton.setOnClickListener((view) -> {
                     // The flag is stored on the content so later rebinds keep the full text, then
                     // the text is placed again with showFullText true.
                     getBlockContent().setShowFullText(true);
                     placeText(textToShow,textView, showMoreButton, bottomLayout, true);
                });
            } else {
                showMoreButton.setVisibility(View.GONE);
                bottomLayoutParams.topToBottom = textView.getId();
            }
            // Links go on after setText so they apply to the text actually shown; an out-of-range
            // link is logged and the text stays as set.
            try {
                FeedHelper.applyFeedLinks(textView, getBlockContent().getLinks(), getActions().getLinks());
            }catch(IndexOutOfBoundsException oob){
                PrireRoLog.e(this.getClass().getSimpleName(), "Error while applying feed links: ", oob);
            }

        }
    }

    /**
     * Fills one action row; each raw entry is converted to AppScriptButton. The margin_4 size goes
     * into the first margin argument for left actions and the second for right ones, and the
     * listener matches the side, so script results update the right row.
     */
    protected void addActions(List actions, ViewGroup viewGroup, boolean left){
        if(actions != null && ! actions.isEmpty()) {
            viewGroup.setVisibility(View.VISIBLE);
            // Old action views are removed before adding, so rebinds do not stack buttons.
            viewGroup.removeAllViews();
            int margin = (int)(viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.margin_4));
            for(int i = 0; i < actions.size(); i++){
                AppScriptButton action = objectMapper.convertValue(actions.get(i), AppScriptButton.class);
                action.addAction(viewGroup,
                                 viewHolder,
                                 getBlockInfo(),
                                 left ? mBlockLeftActionListener : mBlockRightActionListener,
                                 left ? margin : 0,
                                 left ? 0 : margin);
            }
        }else{
            // A null or empty list hides the row.
            viewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Padding goes on the ConstraintLayout that holds mLeftActions. hasActions is true only when
     * an action row is visible and inner blocks are not; with actions and inner blocks both
     * visible, getBottomPadding(false) is used.
     */
    protected void applyBottomPadding() {
        if((viewHolder.mLeftActions.getVisibility() == View.VISIBLE || viewHolder.mRightActions.getVisibility() == View.VISIBLE) && viewHolder.llInnerBlocks.getVisibility() != View.VISIBLE){
            ((ConstraintLayout) viewHolder.mLeftActions.getParent()).setPadding(0,0,0,getBottomPadding(true));
        }else{
            ((ConstraintLayout) viewHolder.mLeftActions.getParent()).setPadding(0,0,0, getBottomPadding(false));
        }
    }

    /**
     * Builds one card per attachment in list order, after clearing old ones. A null or empty list
     * hides the parent.
     */
    protected void addAttachments(@NonNull final ViewGroup parent, final List< FeedAttachment > attachments) {
        if ( attachments != null && ! attachments.isEmpty() ) {
            parent.setVisibility(View.VISIBLE);
            parent.removeAllViews();
            for( final FeedAttachment attachment : attachments ) {
                final ViewGroup attachmentLayout = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_attachment, parent, false);
                ((CardView)attachmentLayout.findViewById(R.id.wrappingLayout)).setCardBackgroundColor(getAttachmentBackgroundColor(Themer.getColorPrimary()));
                final ImageView attachmentIcon = attachmentLayout.findViewById(R.id.ivIcon);
                final String iconUrl = attachment.getIconUrl();
                if (!Strings.isNullOrEmpty(iconUrl)) {
                    attachmentIcon.setVisibility(View.VISIBLE);
                    // Loads without caching; the listener hides the icon if loading fails.
                    getImageLoader().displayImage(iconUrl, attachmentIcon, noCacheOptions, ImageHelper.getHideOnFailImageListener());
                } else {
                    // Clearing the drawable keeps an old image from showing in the hidden icon.
                    attachmentIcon.setImageDrawable(null);
                    attachmentIcon.setVisibility(View.GONE);
                }
                // An attachment with a null or empty title hides the title view, as an empty
                // subtitle hides the description.
                if ( Strings.isNullOrEmpty(attachment.getTitle())) {
                    attachmentLayout.findViewById(R.id.tvTitle).setVisibility(View.GONE);
                } else {
                    ((TextView)attachmentLayout.findViewById(R.id.tvTitle)).setText(attachment.getTitle());
                }
                if (!Strings.isNullOrEmpty(attachment.getSubtitle())) {
                    ((TextView)attachmentLayout.findViewById(R.id.tvDescription)).setText(attachment.getSubtitle());
                } else {
                    attachmentLayout.findViewById(R.id.tvDescription).setVisibility(View.GONE);
                }
                // Only attachments with an action become clickable; the click runs the action's
                // script and ignores its result.
                if( attachment.getAction() != null ) {
                    attachmentLayout.setOnClickListener((v) -> {
                        final AsExecutor executor = AsExecutor.getInstance();
                        try {
                            Map<String, Object> params = new HashMap<>();
                            // The action's params are copied into a new map; no params gives an
                            // empty map.
                            if (attachment.getAction().getParams() != null)
                                params.putAll(attachment.getAction().getParams());
                            String scriptSource = AppScripts.INSTANCE.getJsSourceCode(attachment.getAction().getJsPath());
                            executor.runScript(scriptSource, params, attachment.getAction().getJsPath(), new OnScriptExecutedCallBack() {
                                @Override
                                public void onSuccessResult(Object resultObj) {

                                }

                                @Override
                                public void onErrorResult(Throwable error) {

                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    });
                }
                // Each card is added after it is fully filled in.
                parent.addView(attachmentLayout);
            }
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Besides the base feedback removal, the content view stops taking clicks.
     */
    @Override
    protected void removeBlockClickFeedback() {
        super.removeBlockClickFeedback();
        viewHolder.blockContentView.setClickable(false);
    }

    /**
     * Keeps the RGB of the main color at alpha 20 of 255 (about 8%); 0xFF2196F3 becomes
     * 0x142196F3.
     */
    private int getAttachmentBackgroundColor(int mainColor) {
        return Color.argb(20, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));
    }

    /**
     * Finds the block views once by id and acts as the Toro player for this block. The expected
     * order is initialize, then play or pause any number of times, then release; the player helper
     * exists only between initialize and release.
     */
    public static class FeedViewHolder extends BlockViewHolder implements ToroPlayer {
        /**
         * A non-positive timeout keeps the player controller visible until it is hidden.
         */
        private static final int VIDEO_CONTROLLER_INDEFINITELY_TIMEOUT = -1;
        // View
        final TextView supplementaryText;
        protected final LinearLayout mLeftActions;
        protected final LinearLayout mRightActions;
        protected final LinearLayout llAttachments;
        protected final LinearLayout llInnerBlocks;
        final RelativeLayout imageLayout;
        final ImageView imageView;
        final ProgressBar imageProgress;
        final ImageView expand;
        final PlayerView playerVideoView;
        /**
         * Null until initialize runs with a usable URI, and set back to null by release.
         */
        protected ExoPlayerViewHelper exoPlayerViewHelper;

        // Video
        Uri videoUri;
        boolean isAutoPlayVideo;

        /**
         * The spinner hides once playback is requested, and the thumbnail hides only when the
         * first frame is drawn, so the image stays until video shows.
         */
        private Playable.EventListener playableEventListener = new Playable.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady) {
                    hideProgressBar();
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                super.onRenderedFirstFrame();
                hideThumbnail();
            }
        };

        /**
         * The layout must contain every id looked up here, or the fields are null.
         */
        public FeedViewHolder( final ViewGroup blockView ) {
            super( blockView );

            supplementaryText = blockView.findViewById( R.id.tvSupplementary );
            mLeftActions = blockView.findViewById( R.id.llLeftActions );
            mRightActions = blockView.findViewById( R.id.llRightActions );
            llAttachments = blockView.findViewById( R.id.llAttachments );
            llInnerBlocks = blockView.findViewById( R.id.llInnerBlocks );
            imageLayout = blockView.findViewById(R.id.rlImage);
            imageView = blockView.findViewById(R.id.ivImage);
            imageProgress = blockView.findViewById(R.id.imageProgress);
            expand = blockView.findViewById(R.id.ivFullscreen);
            playerVideoView = blockView.findViewById(R.id.pvVideo);
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerVideoView;
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // With no helper, a fresh PlaybackInfo is returned instead of null.
            return exoPlayerViewHelper != null ? exoPlayerViewHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public void initialize(@NonNull Container container, @NonNull PlaybackInfo playbackInfo) {
            // Needs a URI with a non-empty path. The helper is created once and kept; each call
            // initializes it, shows the spinner, adds the listeners and sets the repeat mode.
            if (videoUri != null && !videoUri.getPath().isEmpty()) {
                if (exoPlayerViewHelper == null) {
                    exoPlayerViewHelper = new ExoPlayerViewHelper(this, videoUri);
                }
                exoPlayerViewHelper.initialize(container, playbackInfo);
                showProgressBar();
                addListeners();
                setVideoPlayerRepeatMode();
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        private void addListeners() {
            exoPlayerViewHelper.addEventListener(playableEventListener);
            // Returning true consumes every touch, so the player view handles none itself. Only a
            // press released within the tap timeout opens the full-screen video.
            playerVideoView.setOnTouchListener(new View.OnTouchListener() {
                private long startClickTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startClickTime = System.currentTimeMillis();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if ((System.currentTimeMillis() - startClickTime) < ViewConfiguration.getTapTimeout()) {
                            showExpandedVideoDialog();
                        }
                    }
                    return true;
                }
            });
        }

        /**
         * Autoplay videos repeat the current item; others play once. The player exists here
         * because the helper was just initialized.
         */
        private void setVideoPlayerRepeatMode() {
            if (isAutoPlayVideo) {
                playerVideoView.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
            } else {
                playerVideoView.getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
            }
        }

        /**
         * The full-screen dialog opens only when the view's context leads to a PrireRoActivity;
         * otherwise the tap does nothing.
         */
        private void showExpandedVideoDialog() {
            Activity activity = ContextHelper.searchForActivity(playerVideoView.getContext());
            if (activity != null && activity instanceof PrireRoActivity) {
                FeedHelper.showFullScreenVideo(((PrireRoActivity) activity).getSupportFragmentManager(), videoUri);
            }
        }

        /**
         * Playback always starts muted. For a video without autoplay, the expand icon is hidden
         * and the controller is shown.
         */
        @Override
        public void play() {
            if (exoPlayerViewHelper != null) {
                shouldMuteVideo(true);
                exoPlayerViewHelper.play();

                if (!isAutoPlayVideo) {
                    hideExpandImage();
                    showVideoControls();
                }
            }
        }

        /**
         * The controller stays on screen and touches do not hide it. The pause after it means a
         * non-autoplay video stops right after starting and waits for the user.
         */
        private void showVideoControls() {
            playerVideoView.setUseController(true);
            playerVideoView.setControllerAutoShow(false);
            playerVideoView.setControllerShowTimeoutMs(VIDEO_CONTROLLER_INDEFINITELY_TIMEOUT);
            playerVideoView.setControllerHideOnTouch(false);
            playerVideoView.showController();
            exoPlayerViewHelper.pause();
        }

        @Override
        public void pause() {
            if (exoPlayerViewHelper != null) {
                exoPlayerViewHelper.pause();
            }
        }

        @Override
        public boolean isPlaying() {
            return exoPlayerViewHelper != null && exoPlayerViewHelper.isPlaying();
        }

        /**
         * The listener is removed before release, and the helper is set to null so the next
         * initialize builds a new one. The thumbnail comes back because the video surface is gone.
         */
        @Override
        public void release() {
            if (exoPlayerViewHelper != null) {
                exoPlayerViewHelper.removeEventListener(playableEventListener);
                exoPlayerViewHelper.release();
                exoPlayerViewHelper = null;
            }
            showThumbnail();
        }

        @Override
        public boolean wantsToPlay() {
            // Asks to play only when at least 85% of the player view is visible in its parent.
            return ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
        public int getPlayerOrder() {
            // Players are ordered by their position in the adapter.
            return getAdapterPosition();
        }

        /**
         * true sets volume 0 and false sets volume 1; it does nothing without a helper.
         */
        private void shouldMuteVideo(boolean shouldMute) {
            if (exoPlayerViewHelper != null) {
                if (shouldMute) {
                    exoPlayerViewHelper.setVolume(0);
                } else {
                    exoPlayerViewHelper.setVolume(1);
                }
            }
        }

        private void showProgressBar() {
            imageProgress.setIndeterminate(true);
            imageProgress.setVisibility(View.VISIBLE);
        }

        private void hideProgressBar() {
            imageProgress.setIndeterminate(false);
            imageProgress.setVisibility(View.GONE);
        }

        private void hideThumbnail() {
            imageView.setVisibility(View.INVISIBLE);
        }

        private void showThumbnail() {
            imageView.setVisibility(View.VISIBLE);
        }
        private void hideExpandImage() {
            expand.setVisibility(View.GONE);
        }
    }

    /**
     * After the base handling, an existing player helper resumes; a block without one is
     * unaffected.
     */
    @Override
    public void onBlockVisible() {
        super.onBlockVisible();
        resumeVideoEventually();
    }

    private void resumeVideoEventually() {
        if (viewHolder.exoPlayerViewHelper != null) {
            viewHolder.exoPlayerViewHelper.play();
        }
    }

    /**
     * After the base handling, an existing player helper pauses so hidden blocks stop playback.
     */
    @Override
    public void onBlockHidden() {
        super.onBlockHidden();
        pauseVideoEventually();
    }

    private void pauseVideoEventually() {
        if (viewHolder.exoPlayerViewHelper != null) {
            viewHolder.exoPlayerViewHelper.pause();
        }
    }
}
