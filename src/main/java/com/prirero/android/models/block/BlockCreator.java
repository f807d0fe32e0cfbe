/*
 * Binds one block description to a RecyclerView view holder: it builds the holder, sizes its
 * margins and height, renders the title through Mustache, sets up actions, themes the view and
 * redraws it when a matching reload broadcast arrives. Block data is either embedded in the
 * BlockInfo or fetched through its source loader, and a one-count latch marks a fetch still in
 * flight. setupBlockView, themeBlockView and adjustViewHeight dereference the view holder, so
 * createNewBlockView or withViewHolder must run first. Any read of the data needs embedded data or
 * an earlier loadLazyBlockData call, or getLazyBlockData fails verification.
 */
package com.prirero.android.models.block;

import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.DoNotRenderValues;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.RenderValues;

import java.util.concurrent.CountDownLatch;

/**
 * C is the content type, A the actions type and H the holder type; H is reached by an unchecked
 * cast in createNewBlockView, so the holder made by the block type must match the subclass's H.
 */
public abstract class BlockCreator<C extends BlockContent, A, H extends BlockCreator.BlockViewHolder> {

    protected static final ThemeHelper themeHelper = ThemeHelper.getInstance();
    protected static final String TAG = BlockCreator.class.getSimpleName();
    /**
     * Shared by every block: adding ACTION_CLICK to the node info makes accessibility services
     * present the host view as clickable, whatever listener it has.
     */
    protected static AccessibilityDelegateCompat accessibilityClickDelegate = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
        }
    };

    private static final long MAX_SECONDS_TO_LAZY_DATA_LOADING = 5;
    private static final int MAX_SIMULTANEOUS_DATA_LOADING = 1;

    /**
     * Set by createNewBlockView and passed to the holder factory, so it must be decided before the
     * holder is built.
     */
    protected boolean elevated;

    /**
     * Null until the first loadLazyBlockData call, count 1 while the source loader has not called
     * back, and 0 once data arrived or was embedded.
     */
    private CountDownLatch lazyDataLoadingLatch;

    protected BlockCreator() {}

    /**
     * A latch with count 1 means a load is still pending, so the call is ignored. A null latch, or
     * one already counted down, starts a new load. Embedded data counts the latch down at once, so
     * later calls for such a block run again too.
     */
    public void loadLazyBlockData(BlockDataLoadedListener blockDataLoadedListener) {
        // Skip if a loading is still in progress
        if (lazyDataLoadingLatch == null || lazyDataLoadingLatch.getCount() != 1) {
            lazyDataLoadingLatch = new CountDownLatch(1);

            // Embedded data wins: nothing is fetched and the listener runs synchronously inside
            // this call.
            if (blockInfo.getEmbeddedBlockData() != null) {
                lazyDataLoadingLatch.countDown();
                blockDataLoadedListener.onBlockDataLoaded();
            } else {
                // The callback counts the latch down before storing the data, so if initBlockData
                // throws on null data the latch is still released and a later call can retry.
                blockInfo.getSourceLoader().loadTypedSource(
                        blockInfo.getLazyDataType(),
                        new TypedSourceConsumer<BlockData<C, A>>() {
                            @Override
                            public void onTypedSourceLoaded(BlockData<C, A> blockInfo) {
                                lazyDataLoadingLatch.countDown();
                                initBlockData(blockInfo);
                                blockDataLoadedListener.onBlockDataLoaded();
                            }
                        });
            }
        }
    }

    /**
     * Returns this for chaining; replacing the info leaves any earlier lazy data and latch in
     * place.
     */
    final BlockCreator<C, A, H> initInfo(BlockInfo<C, A> blockInfo) {
        this.blockInfo = blockInfo;

        return this;
    }

    /**
     * Preconditions throws NullPointerException with the block id in the message when the loader
     * delivers null.
     */
    private BlockCreator initBlockData(@NonNull BlockData<C, A> lazyblockData) throws NullPointerException {
        Preconditions.checkNotNull(lazyblockData, "Null lazy block data for id: " + getId());

        this.lazyblockData = lazyblockData;

        return this;
    }

    /**
     * Navigation-level directives, merged with the event theme and the block's own theme in
     * getBlockDirectives.
     */
    public BlockCreator withNavThemeDirectives(JsonNode navThemeDirectives) {
        this.navThemeDirectives = navThemeDirectives;
        return this;
    }

    protected JsonNode navThemeDirectives;

    @NonNull
    public BlockData<C, A> getBlockData() {
        // Lazy data stays null between the start of a load and its callback, so callers can get
        // null here during that window.
        return blockInfo.getEmbeddedBlockData() != null ? blockInfo.getEmbeddedBlockData() : getLazyBlockData();
    }

    private BlockData<C, A> lazyblockData;

    protected H viewHolder;

    /**
     * Mustache model for optionalRender; replaced by newRv on every setupBlockView.
     */
    protected RenderValues rv = new RenderValues();

    private BlockInfo<C, A> blockInfo;

    private final PrireRoApplication app = PrireRoApplication.getInstance();

    /**
     * Built from the application's shared builder with disk caching turned on.
     */
    protected final DisplayImageOptions cacheOnDiskOptions = app.getImageOptionBuilder()
                                        .cacheOnDisk(true)
                                        .build();

    /**
     * Neither disk nor memory cache is used, so images shown with these options are fetched again
     * each time.
     */
    protected final DisplayImageOptions noCacheOptions = app.getImageOptionBuilder()
                                        .cacheOnDisk(false).cacheInMemory(false)
                                        .build();

    private final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(app);

    /**
     * Throws VerifyException when the block has no embedded data and loadLazyBlockData was never
     * called.
     */
    private BlockData<C, A> getLazyBlockData() {
        Verify.verifyNotNull(lazyDataLoadingLatch, "Lazy data loading was never started");

        return lazyblockData;
    }

    public C getBlockContent() {
        return getBlockData().getContent();
    }

    public BlockInfo getBlockInfo() {
        return blockInfo;
    }

    public String getId() {
        return blockInfo.getId();
    }

    public BlockInfo.UiInfo getUiInfo() {
        return blockInfo.getUiInfo();
    }

    private BlockType getBlockType() {
        return blockInfo.getBlockType();
    }

    /**
     * A block without a data source gets an empty ReloadTriggers, which is what the
     * AppReloadFilter in registerReloadTriggers is built from.
     */
    protected ReloadTriggers getReloadTriggers() {
        return (blockInfo.getDataSource() != null)
                ? blockInfo.getDataSource().getReloadTriggers()
                : new ReloadTriggers();
    }

    public String getBlockInputKey() {
        return blockInfo.getBlockInputKey();
    }

    /**
     * getInputValue returns null for blocks that take no input; input blocks override it and
     * BlockCreator.getBlockInputValue forwards to it.
     */
    public static class BlockViewHolder extends RecyclerView.ViewHolder {

        public Object getInputValue() {
            return null;
        }

        private BlockCreator blockCreator;

        public BlockCreator getBlockCreator() {
            return blockCreator;
        }

        public void setBlockCreator(BlockCreator blockCreator) {
            this.blockCreator = blockCreator;
        }

        /**
         * View to add to recyclerView.
         */
        public final ViewGroup blockContentView;

        public final TextView titleView;

        private void setBlockViewId(int viewId) {
            this.blockContentView.setId(viewId);
        }

        public BlockViewHolder(ViewGroup blockContentView) {
            super(blockContentView);
            this.blockContentView = blockContentView;

            // titleView is null when the layout has no view with this id, which setupBlockView
            // checks. getBlockTitleId is called from the constructor, so an override runs before
            // the subclass's own fields are set and must not read them.
            this.titleView = blockContentView.findViewById(getBlockTitleId());
        }

        protected int getBlockTitleId() {
            return R.id.block_title;
        }

        public void onViewRecycled() {}
    }

    public BlockCreator createNewBlockView(ViewGroup blocksContainer, int viewId) {
        return createNewBlockView(blocksContainer, viewId, null);
    }

    /**
     * A non-null forceElevate decides elevation outright; with null, the block type's default
     * applies unless the embedded theme has a "card" key. Example: type default false and theme
     * {"card": true} gives elevated true.
     */
    public BlockCreator createNewBlockView(ViewGroup blocksContainer, int viewId, Boolean forceElevate) {
        int viewTypeId = blockInfo.getBlockType().getViewType();

        if (forceElevate != null) {
            this.elevated = forceElevate;
        } else {
            this.elevated = blockInfo.getBlockType().isDefaultElevation();

            //Check for explicitly overridden elevation in block theme, otherwise use the default elevation for current blockType
            try {
                // With no embedded data or no theme this throws, and the empty catch keeps the
                // type's default elevation.
                if (blockInfo.getEmbeddedBlockData().getBlockTheme().has("card")) {
                    this.elevated = blockInfo.getEmbeddedBlockData().getBlockTheme().get("card").asBoolean();
                }
            } catch (Exception e) {}
        }

        // The view type picks the factory; the id given to the root view is what withNewViewId
        // later replaces.
        viewHolder = (H) BlockType.fromViewType(viewTypeId).createBlockViewHolder(blocksContainer, elevated);
        viewHolder.blockContentView.setId(viewId);
        return this;
    }

    public BlockCreator adjustViewHeight() {
        // The layout params must already be MarginLayoutParams, or the cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.blockContentView.getLayoutParams();
        int margin = (int) viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.cardview_margin);

        // Other blocks get full side margins and half margins above and below, so two stacked
        // blocks are separated by one whole margin.
        if (getBlockType() != BlockType.BANNER_IMAGE) {
            layoutParams.setMargins(margin, margin / 2, margin, margin / 2);
        } else {
            // We don't want the margin on top of the first (banner image) row
            layoutParams.bottomMargin = margin / 2;
        }

        // Taller blocks also span the vertical gaps they cover. Example: margin 16 px, one-row
        // height 100, DOUBLE gives 100*2 + 8*2*1 = 216, the height of two single rows plus the 16
        // px between them. BANNER has multiplier 1, so its height stays unchanged.
        if (getViewHeight() != BlockInfo.UiInfo.Height.SINGLE) {
            final int heightMultiplier = getViewHeight().getHeightMultiplier();

            layoutParams.height *= heightMultiplier;

            // margin / 2 uses integer division, so an odd margin of 15 adds 14 per gap, matching
            // the 7 + 7 px margins set above.
            layoutParams.height += margin / 2 * 2 * (heightMultiplier - 1);
        }

        return this;
    }

    /**
     * Renders with the block's render values unless the data source says its response should not
     * be rendered; with no data source at all the template is rendered.
     */
    protected String optionalRender(String templateToRenderWithDsResult) {
        boolean renderResponse = blockInfo.getDataSource() == null || blockInfo.getDataSource().shouldRenderResponse();
        return renderResponse ? obligatoryRender(templateToRenderWithDsResult) : templateToRenderWithDsResult;
    }

    private String obligatoryRender(String templateToRenderWithDsResult) {
        return MustacheHelper.execute(templateToRenderWithDsResult, getRv());
    }

    /**
     * Delegates to setupBlockView; onReloadTriggered calls this, so subclasses can redraw
     * differently on reload.
     */
    public BlockCreator reSetupBlockView() {
        return setupBlockView();
    }

    public void validate() {}

    /**
     * newRv runs first so values left by an earlier render do not leak into this one; the title is
     * rendered from the current block content.
     */
    public BlockCreator setupBlockView() {
        newRv();

        if (viewHolder.titleView != null) {
            viewHolder.titleView.setText(optionalRender(getBlockContent().getTitleText()));
        }

        setupActions();

        return this;
    }

    protected abstract BlockCreator setupActions();

    protected void removeBlockClickFeedback() {
    }

    /**
     * Directives come from the event theme for this block type, merged with the navigation and
     * block-level overrides, and are applied to the title and background.
     */
    public BlockCreator themeBlockView() {
        JsonNode blockDirectives = getBlockDirectives();

        Themer.themeTextView("title", viewHolder.titleView, blockDirectives);
        Themer.themeBackgroundView(viewHolder.blockContentView, blockDirectives);

        return this;
    }

    public BlockCreator reThemeBlockView() {
        themeBlockView();

        return this;
    }

    public ViewGroup getBlockView() {
        return viewHolder.blockContentView;
    }

    public Object getBlockInputValue() {
        return viewHolder.getInputValue();
    }

    /**
     * Listen to data source and trigger update to display actual data
     */
    public BlockCreator registerReloadTriggers() {
        // Only the latest receiver is kept in the field, and that is the one unregisterFromChanges
        // removes.
        updateReceiver = getBlockReloadReceiver();
        broadcastManager.registerReceiver(updateReceiver,
                new AppReloadFilter(getReloadTriggers()));

        return this;
    }

    @NonNull
    protected BaseAppReloadReceiver getBlockReloadReceiver() {
        return new SimpleDelayedAppReloadReceiver() {
            @Override
            public void onReloadTriggered() {
                BlockCreator.this.onReloadTriggered();
            }
        };
    }

    public BlockCreator withViewHolder(H viewHolder) {
        this.viewHolder = viewHolder;
        return this;
    }

    protected static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public interface BlockDataLoadedListener {
        void onBlockDataLoaded();
    }

    private BaseAppReloadReceiver updateReceiver;

    public void unregisterFromChanges() {
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    public void onBlockVisible() {}

    public void onBlockHidden() {}

    /**
     * Ignored while the service manager reports sleeping; otherwise data is reloaded (or the
     * embedded data reused) and the view is set up and themed again in the listener. A trigger
     * that arrives while a load is pending is dropped by loadLazyBlockData.
     */
    public void onReloadTriggered() {
        if (!ServiceManager.getInstance().isSleeping()) {
            this.loadLazyBlockData(() -> {
                this.reSetupBlockView();
                this.themeBlockView();
            });
        }
    }

    protected JsonNode getBlockDirectives() {
        return themeHelper.getEventTheme().getBlock(
                getBlockType(),
                navThemeDirectives,
                getBlockThemeOverrideDirectives()
        );
    }

    public ThemeHelper getThemeHelper() {
        return themeHelper;
    }

    /**
     * A layout without a height falls back to SINGLE, so adjustViewHeight leaves such blocks at
     * one row.
     */
    protected BlockInfo.UiInfo.Height getViewHeight() {
        BlockInfo.UiInfo.Height viewHeight = blockInfo.getUiInfo().getHeight();

        if (viewHeight == null) {
            viewHeight = BlockInfo.UiInfo.Height.SINGLE;
        }

        return viewHeight;
    }

    /**
     * Compared with BlockInfo.equals, that is id, embedded data, type and layout.
     */
    public boolean isFromBlockInfo(BlockInfo blockInfo) {
        return this.blockInfo.equals(blockInfo);
    }

    /**
     * Only the info is replaced; the view holder, render values and any lazy data stay as they
     * were.
     */
    public BlockCreator withUpdatedBlockInfo(BlockInfo<C, A> blockInfo) {
        return initInfo(blockInfo);
    }

    public BlockCreator withNewViewId(int viewId) {
        this.viewHolder.blockContentView.setId(viewId);

        return this;
    }

    private void newRv() {
        if (blockInfo.getDataSource() == null || blockInfo.getDataSource().shouldRenderResponse()) {
            // create new model in order to be sure there are no values from previous edits

            rv = new RenderValues();
        } else {
            // no need to render the response because output will not be used anyway, so not all inputs needed, no no model created

            rv = DoNotRenderValues.instance;
        }
    }

    /**
     * Creates the model on first use if rv was cleared.
     */
    protected RenderValues getRv() {
        if (rv == null) {
            newRv();
        }

        return rv;
    }

    public A getActions() {
        return getBlockData().getActions();
    }

    /**
     * MissingNode stands in for an absent theme, so the theme lookup always receives a node rather
     * than null.
     */
    private JsonNode getBlockThemeOverrideDirectives() {
        return getBlockData() != null && getBlockData().getBlockTheme() != null
            ? getBlockData().getBlockTheme()
            : MissingNode.getInstance();
    }

    /**
     * Requires the same concrete class and equal info, content and actions; content and actions
     * come through getBlockData, so both blocks need embedded data or a started load.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        BlockCreator that = (BlockCreator) obj;

        return Objects.equal(this.blockInfo, that.blockInfo) &&
                Objects.equal(this.getBlockContent(), that.getBlockContent()) &&
                Objects.equal(this.getActions(), that.getActions());
    }

    /**
     * Uses the same three values as equals, so equal creators hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(blockInfo, getBlockContent(), getActions());
    }

    /**
     * Before layout getHeight returns 0, so this is false until the view has been measured.
     */
    protected boolean isSingleHeightBlock() {
        // Compares pixel height with the dimension converted to whole pixels, as layout does.
        return viewHolder.blockContentView.getHeight() == viewHolder.blockContentView
                .getContext().getResources().getDimensionPixelSize(R.dimen.block_height);
    }
}
