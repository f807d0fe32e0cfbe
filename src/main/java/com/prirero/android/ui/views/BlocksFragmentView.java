/*
 * Builds a scrolling screen of content blocks from a list of BlockInfo and lays their views out in
 * a RelativeLayout, either as one column or as two columns split around a middle anchor view.
 * setupViews empties the container and re-inserts the middle view, then for each block either
 * reuses a cached BlockCreator (the list lives on the owning fragment) or builds a new one, places
 * its view and adds it. Placement state is shared through the view holder: running column heights,
 * the last view in each column and a pending grouping request. reSetupViews re-places the existing
 * blocks only when the dual-column setting differs from the one used at the last placement, and
 * theme and visibility calls are passed on to every creator.
 */
package com.prirero.android.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

public class BlocksFragmentView extends NavFragmentView<NavDoc, BlocksNavFragment> {

	protected static final String TAG = BlocksFragmentView.class.getSimpleName();
    private BlocksViewHolder blocksViewHolder;
    private List<BlockInfo> blockInfos;
    /**
     * Column mode read at the most recent placeView call; reSetupViews compares it with the
     * current setting to decide whether to re-place.
     */
    private boolean isDualColumnHome;

    public BlocksFragmentView(BlocksNavFragment frg, NavDoc navDoc, View rootView) {
        super(frg, navDoc, rootView);
        this.blocksViewHolder = new BlocksViewHolder(getView());
        // Runs after the holder is built because themeViews reads the holder's container and
        // scroll view.
        themeViews();
    }

    /**
     * Returns placement to its start state so the next block aligns to the parent top, and strips
     * position rules from every cached creator, since addRule accumulates and stale LEFT_OF or
     * BELOW rules would conflict with the new ones.
     */
    public void clearBlocksPositionData() {
        blocksViewHolder.lastLeftView = null;
        blocksViewHolder.lastRightView = null;
        blocksViewHolder.leftColumnHeight = 0;
        blocksViewHolder.rightColumnHeight = 0;
        blocksViewHolder.groupBelowPrevious = GroupBelowPrevious.NONE;

        for (BlockCreator bc : getBlockCreators()) {
            cleanPositionRules(bc);
        }
    }

    @Override
    public BlocksViewHolder getViewHolder() {
        return blocksViewHolder;
    }

    public List<BlockInfo> getBlockInfos() {
        return blockInfos;
    }

    public void setBlockInfos(List<BlockInfo> blockInfos) {
        this.blockInfos = blockInfos;
    }

	@Override
    public synchronized void setupViews() {
        List<BlockInfo> blockInfos = getBlockInfos();
        if (null != blockInfos) {
            reStartAddingBlocks();
            List<BlockCreator> newBlockCreators = new ArrayList<>();
            JsonNode navDirectives = getNavThemeDirectives();

            for (int i = 0; i < blockInfos.size(); i++) {
                final BlockInfo blockInfo = blockInfos.get(i);
                // Ids follow list position starting at 1 and are handed to the creator; BELOW
                // rules later refer to earlier blocks through getId.
                final int viewId = i + 1;

                // A creator is reused when isFromBlockInfo matches; a reused one only gets the new
                // info and id, while a new one is created, themed, registered for reload triggers
                // and has its height adjusted.
                BlockCreator blockCreator = getCachedBlockCreator(blockInfo);

                try {
                    if (null == blockCreator) {
                        blockCreator = blockInfo.getNewBlockCreator();
                        blockCreator = blockCreator.createNewBlockView(blocksViewHolder.blocksContainer, viewId)
                                .withNavThemeDirectives(navDirectives)
                                .registerReloadTriggers()
                                .adjustViewHeight();
                    } else {
                        blockCreator = blockCreator.withUpdatedBlockInfo(blockInfo)
                                .withNewViewId(viewId);
                    }

                    final BlockCreator bc = blockCreator;
                    // Lazy data loading gets a callback that sets up and themes the view;
                    // placement and adding below happen straight away in this method, not in that
                    // callback.
                    blockCreator.loadLazyBlockData(() -> bc.setupBlockView().themeBlockView());
                    placeView(blockCreator);
                    // A reused view may still sit in a container, and ViewGroup.addView fails for
                    // a child that already has a parent, so it is detached first.
                    if (null != blockCreator.getBlockView().getParent()) {
                        ((ViewGroup) blockCreator.getBlockView().getParent()).removeView(blockCreator.getBlockView());
                    }
                    blocksViewHolder.blocksContainer.addView(blockCreator.getBlockView());
                    newBlockCreators.add(blockCreator);
                } catch (NullPointerException e) {
                    PrireRoLog.e(TAG, "Malformed block's data found for: " + blockInfo.getId(), e);
                }

            }

            // Removing the kept creators first leaves only the stale ones, so only those are
            // unregistered; reversing these steps would unregister creators that are still shown.
            getBlockCreators().removeAll(newBlockCreators);
            for(BlockCreator creator: getBlockCreators()){
            	creator.unregisterFromChanges();
            }
            getBlockCreators().clear(); // replace block creators
            getBlockCreators().addAll(newBlockCreators);

        }

    }

    /**
     * Each creator re-sets up its view; positions are rebuilt only if the column mode changed.
     */
    public void reSetupViews() {
        for (BlockCreator bc : getBlockCreators()) {
            bc.reSetupBlockView();
        }
        if (isDualColumnHome != mApp.isDualColumnHome()) { // column mode has changed, re place block views
            clearBlocksPositionData();
            for (BlockCreator bc : getBlockCreators()) {
                placeView(bc);
            }
            // Tells the sticky scroll view that its children moved so it can refresh its sticky
            // state.
            blocksViewHolder.scroll.notifyStickyAttributeChanged();
        }
    }

    /**
     * Linear scan returning the first creator built from this info, or null when none matches.
     */
    public BlockCreator getCachedBlockCreator(BlockInfo blockInfo) {
        for (BlockCreator bc : getBlockCreators()) {
            if (bc.isFromBlockInfo(blockInfo)) {
                return bc;
            }
        }
        return null;
    }

    public void unregisterBlocksFromChanges() {
        for (BlockCreator bc : getBlockCreators()) {
            bc.unregisterFromChanges();
        }
    }

    public void onVisible(){
    	for (BlockCreator bc : getBlockCreators()) {
            bc.onBlockVisible();
        }
    }

    public void onHide(){
    	for (BlockCreator bc : getBlockCreators()) {
            bc.onBlockHidden();
        }
    }

    /**
     * Clears the list held on the fragment, so the next setupViews builds every creator anew.
     */
    public void clearCachedBlockCreators() {
        getBlockCreators().clear();
    }

    /**
     * Removes exactly the rules listed in HomePositionRules, which covers every rule the placement
     * helpers add; margins are left as they are.
     */
    private void cleanPositionRules(BlockCreator bc) {
        ViewGroup view = bc.getBlockView();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        for (HomePositionRules rule : HomePositionRules.values()) {
            layoutParams.removeRule(rule.getRelativeLayoutRuleValue());
        }
    }

    /**
     * The middle view is inflated and added before any block, because left and right blocks are
     * positioned against its id.
     */
    private void reStartAddingBlocks() {
        blocksViewHolder.blocksContainer.removeAllViews();
       	blocksViewHolder.scroll.notifyStickyAttributeChanged();

        clearBlocksPositionData();

        final LayoutInflater layoutInflater = getFragment().getActivity().getLayoutInflater();
        blocksViewHolder.screenMiddleView = layoutInflater.inflate(R.layout.fragment_blocks_nav_middle_view, blocksViewHolder.blocksContainer, false);
        blocksViewHolder.blocksContainer.addView(blocksViewHolder.screenMiddleView);
    }

    /**
     * In dual-column mode, a block goes to a requested group column, or else to the shorter
     * column. For example, a HALF block of multiplier 2 at 0/0 goes left (left 2); a HALF of 1
     * then goes right since left is taller (right 1); a FULL of 1 then stacks below the left view
     * because 2 >= 1, and both heights become 3.
     */
    private void placeView(BlockCreator bc) {
        ViewGroup view = bc.getBlockView();
        BlockInfo.UiInfo uiInfo = bc.getUiInfo();

        BlockInfo.UiInfo.Width wth = uiInfo.getWidth();
        int calculatedHeight = uiInfo.getHeight().getHeightMultiplier();

        // get layout params from view
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

        isDualColumnHome = mApp.isDualColumnHome();
        if (!isDualColumnHome) {
            addFullLengthBlock(lp, view, calculatedHeight);
        } else {

            // A previous block asked for the next one beneath it; a HALF block joins that column,
            // a FULL one spans both, and the request is consumed by this single block.
            if (GroupBelowPrevious.NONE != blocksViewHolder.groupBelowPrevious) {
                if (wth == BlockInfo.UiInfo.Width.FULL) {
                    addFullLengthBlock(lp, view, calculatedHeight);
                } else {
                    if (GroupBelowPrevious.LEFT == blocksViewHolder.groupBelowPrevious) {
                        addLeftBlock(lp, view, calculatedHeight);
                    } else {
                        addRightBlock(lp, view, calculatedHeight);
                    }
                }
                blocksViewHolder.groupBelowPrevious = GroupBelowPrevious.NONE;
            } else {

                // Equal columns put a HALF (or any non-FULL width) block on the left; unequal
                // columns put a HALF block in the shorter column and anything else full width.
                if (blocksViewHolder.leftColumnHeight == blocksViewHolder.rightColumnHeight) {
                    if (wth == BlockInfo.UiInfo.Width.FULL) {
                        addFullLengthBlock(lp, view, calculatedHeight);
                    } else {
                        addLeftBlock(lp, view, calculatedHeight);
                    }
                } else if (blocksViewHolder.leftColumnHeight > blocksViewHolder.rightColumnHeight) {
                    if (wth == BlockInfo.UiInfo.Width.HALF) {
                        addRightBlock(lp, view, calculatedHeight);
                    } else {
                        addFullLengthBlock(lp, view, calculatedHeight);
                    }
                } else if (blocksViewHolder.leftColumnHeight < blocksViewHolder.rightColumnHeight) {
                    if (wth == BlockInfo.UiInfo.Width.HALF) {
                        addLeftBlock(lp, view, calculatedHeight);
                    } else {
                        addFullLengthBlock(lp, view, calculatedHeight);
                    }
                }

            }

        }

		/* Some block types get their side (and for some also top / bottom) margins reset,
		the others keep theirs and may be grouped below the previous block. */
        switch (bc.getBlockInfo().getBlockType()) {
            // Only types in the default branch call setLayoutParams and can set a grouping
            // request; the listed types never do.
            case BANNER_IMAGE:
                /* No side margins */
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                break;
            case SEPARATOR:
            case TOGGLE:
            case LIST_HEADER:
                /* No margin at all*/
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.topMargin = 0;
                lp.bottomMargin = 0;
                break;
            default:
                view.setLayoutParams(lp);
                if (uiInfo.isNextBlockBelowRequired()) {
                    // A full-width block sets both last views to itself, so when it requests
                    // grouping this branch picks RIGHT.
                    if (view == blocksViewHolder.lastRightView) {
                        blocksViewHolder.groupBelowPrevious = GroupBelowPrevious.RIGHT;
                    } else {
                        blocksViewHolder.groupBelowPrevious = GroupBelowPrevious.LEFT;
                    }

                }
                break;
        }
    }

    /**
     * Anchors the block between the parent's left edge and the middle view, with half the card
     * margin on the inner side, and stacks it under the previous left block or at the top.
     */
    private void addLeftBlock(RelativeLayout.LayoutParams lp, ViewGroup view, int calculatedHeight) {

        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.LEFT_OF, blocksViewHolder.screenMiddleView.getId()); // on left side
        int margin_on_side = (int) view.getContext().getResources().getDimension(R.dimen.cardview_margin);
        lp.rightMargin = margin_on_side / 2; // a bit on right
        addBelowLastLeftViewRule(lp);
        blocksViewHolder.lastLeftView = view;
        blocksViewHolder.leftColumnHeight += calculatedHeight;
    }

    /**
     * With no earlier left block, the view aligns to the parent top instead.
     */
    private void addBelowLastLeftViewRule(RelativeLayout.LayoutParams lp) {
        if (null != blocksViewHolder.lastLeftView) {
            lp.addRule(RelativeLayout.BELOW, blocksViewHolder.lastLeftView.getId()); // below last left view
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
    }

    /**
     * Mirror of addLeftBlock for the right column, with half the card margin on the inner left
     * side.
     */
    private void addRightBlock(RelativeLayout.LayoutParams lp, ViewGroup view, int calculatedHeight) {
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.RIGHT_OF, blocksViewHolder.screenMiddleView.getId()); // on right side
        int margin_on_side = (int) view.getContext().getResources().getDimension(R.dimen.cardview_margin);
        lp.leftMargin = margin_on_side / 2; // a bit on left
        addBelowLastRightViewRule(lp);
        blocksViewHolder.lastRightView = view;
        blocksViewHolder.rightColumnHeight += calculatedHeight;
    }

    private void addBelowLastRightViewRule(RelativeLayout.LayoutParams lp) {
        if (null != blocksViewHolder.lastRightView) {
            lp.addRule(RelativeLayout.BELOW, blocksViewHolder.lastRightView.getId()); // below last right view
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
    }

    /**
     * Full width with the whole card margin on both sides, stacked below the taller column (left
     * on a tie); both heights then match and both last views point here, so later blocks in either
     * column go below it.
     */
    private void addFullLengthBlock(RelativeLayout.LayoutParams lp, ViewGroup view, int calculatedHeight) {

        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin_on_side = (int) view.getContext().getResources().getDimension(R.dimen.cardview_margin);
        lp.rightMargin = margin_on_side;
        lp.leftMargin = margin_on_side;

        if (blocksViewHolder.leftColumnHeight >= blocksViewHolder.rightColumnHeight) {
            // below last left view

            addBelowLastLeftViewRule(lp);
            blocksViewHolder.leftColumnHeight += calculatedHeight;
            blocksViewHolder.rightColumnHeight = blocksViewHolder.leftColumnHeight;

        } else {
            // below last right view

            addBelowLastRightViewRule(lp);
            blocksViewHolder.rightColumnHeight += calculatedHeight;
            blocksViewHolder.leftColumnHeight = blocksViewHolder.rightColumnHeight;
        }

        blocksViewHolder.lastLeftView = view;
        blocksViewHolder.lastRightView = view;
    }

    /**
     * Themes the container background and scroll view from the current navigation theme
     * directives.
     */
    @Override
    public void themeViews() {
        super.themeViews();
        JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeBackgroundView("view", blocksViewHolder.blocksContainer, navDirectives);
        Themer.themeScrollView("view", blocksViewHolder.scroll, navDirectives);
    }

    @Override
    public void reThemeViews() {
        JsonNode navDirectives = getNavThemeDirectives();
        for (BlockCreator bc : getBlockCreators()) {
            bc.withNavThemeDirectives(navDirectives).reThemeBlockView();
        }
        themeViews();
    }

    /**
     * The list is stored on the fragment, so this view and the fragment share one cache of
     * creators.
     */
    public List<BlockCreator> getBlockCreators() {
        return getNavFragment().blockCreators;
    }

    public void setBlockCreators(List<BlockCreator> blockCreators) {
        getNavFragment().blockCreators = blockCreators;
    }

    /**
     * Removes views only; creators and placement state are kept.
     */
    public void removeAllBlocksFromScreen() {
        blocksViewHolder.blocksContainer.removeAllViews();
        blocksViewHolder.scroll.notifyStickyAttributeChanged();

    }

    /**
     * Pending placement for the next block, set when a block requires the next one below it.
     */
    public enum GroupBelowPrevious {
        NONE, LEFT, RIGHT
    }

    /**
     * Every position rule the placement helpers add, used to strip them before re-placing.
     */
    public enum HomePositionRules {
        ALIGN_PARENT_LEFT(RelativeLayout.ALIGN_PARENT_LEFT),
        ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT),
        LEFT_OF(RelativeLayout.LEFT_OF),
        RIGHT_OF(RelativeLayout.RIGHT_OF),
        ALIGN_PARENT_TOP(RelativeLayout.ALIGN_PARENT_TOP),
        BELOW(RelativeLayout.BELOW);

        private final int relativeLayoutRuleValue;

        private HomePositionRules(int relativeLayoutRuleValue) {
            this.relativeLayoutRuleValue = relativeLayoutRuleValue;
        }

        public int getRelativeLayoutRuleValue() {
            return relativeLayoutRuleValue;
        }
    }

    /**
     * Holds the screen's scroll view and container, plus the placement state used while blocks are
     * laid out in order.
     */
    protected class BlocksViewHolder extends NavFragmentView.NavFragmentViewHolder {
        protected final StickyScrollView scroll;
        protected final RelativeLayout blocksContainer;
        // Helper to place views
        private GroupBelowPrevious groupBelowPrevious = GroupBelowPrevious.NONE;
        private View screenMiddleView;
        private int leftColumnHeight = 0;
        private int rightColumnHeight = 0;
        /**
         * Last block placed in each column; a full-width block is both.
         */
        private ViewGroup lastLeftView, lastRightView;

        public BlocksViewHolder(View view) {
            super(view);
            scroll = view.findViewById(R.id.scroller);
            blocksContainer = view.findViewById(R.id.blocks_container);
        }
    }
}
