/*
 * Shows a list of content blocks in a RecyclerView, each built and themed by a BlockCreator that
 * the block info supplies at bind time. View types carry two facts: the block type's own view
 * type, plus 1000 when the block should be drawn elevated as a card, and createView splits them
 * apart again. Like other load-more lists, setLoading(true) appends a null sentinel that becomes a
 * progress row. As blocks are bound, those whose theme marks them as sticky headers are recorded
 * by position, so getStickyHeader can find the nearest header at or above any position.
 */
package com.prirero.android.adapters.recyclerviews;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.drew.lang.annotations.NotNull;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.TreeMap;

public class BlocksListRecyclerAdapter extends RecyclerView.Adapter<BlockCreator.BlockViewHolder> {

    public static final String UPDATE_ADAPTER_POSITION = "BlocksListRecyclerAdapter#UpdateAdapterPosition";
    public static final String INTENT_UPDATE_ADAPTER = "BlocksListRecyclerAdapter#UpdateAdapter";
    public static final int LOADING_VIEW_ID = -100;

    private JsonNode navThemeDirectives;
    private List<BlockInfo> blocksList;
    private TreeMap<Integer, BlockInfo> headers = new TreeMap<>();
    private boolean isLoading = false;

    /**
     * Keeps a reference to the caller's list, so setLoading's sentinel is added to and removed
     * from that same list.
     */
    public BlocksListRecyclerAdapter(@NotNull List<BlockInfo> data, JsonNode navThemeDirectives) {
        blocksList = data;
        this.navThemeDirectives = navThemeDirectives;

        // setHasStableIds may only be called before observers are registered, since RecyclerView
        // throws otherwise, so it is skipped once the adapter is attached.
        if(!hasObservers()) {
            setHasStableIds(true);
        }
    }

    public List<BlockInfo> getList(){
        // Refusing while loading keeps callers from seeing the null sentinel at the end of the
        // list.
        if(isLoading){
            throw new RuntimeException("Cannot get list while loading");
        }

        return blocksList;
    }

    @Override
    public BlockCreator.BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BlockCreator.BlockViewHolder holder, int position) {
        bindView(holder, position);
        // For the loading sentinel this is null; isStickyHeader then returns false, so no header
        // is recorded.
        final BlockInfo info = blocksList.get(position);
        if( isStickyHeader(info) ){
            // Headers are only learned as positions are bound, so getStickyHeader knows only about
            // positions bound so far.
            headers.put(position, info);
        }
    }

    @Override
    public void onViewRecycled(BlockCreator.BlockViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onViewRecycled();
        if(holder.getBlockCreator() != null) {
            // Drops the change listeners the creator registered in bindView, so a recycled holder
            // is no longer updated for its old block.
            holder.getBlockCreator().unregisterFromChanges();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        if(isLoading && position == (blocksList.size()-1)){
            type = LOADING_VIEW_ID;
        } else {
            BlockInfo info = blocksList.get(position);

            type = info.getBlockType().getViewType();

            if (isElevated(position)) {
                // Example: a block whose view type is 7 and that is elevated reports 1007;
                // createView sees more than 1000 and rebuilds type 7 with elevation.
                type += 1000;
            }
        }

        return type;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each block's hashCode, and the null sentinel gets -1.
        return blocksList.get(position) != null ? blocksList.get(position).hashCode() : -1;
    }

    @Override
    public int getItemCount() {
        return blocksList.size();
    }

    /**
     * Adds or removes the load more progress view to the list
     *
     * @param isLoading true if adds the progress view
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            this.isLoading = true;

            blocksList.add(null);
            notifyItemInserted(blocksList.size() - 1);
        } else {
            this.isLoading = false;

            blocksList.remove(blocksList.size() - 1);
            // After removal the size equals the sentinel's old index, so that position is the one
            // reported as removed.
            notifyItemRemoved(blocksList.size());
        }
    }

    /**
     * Returns true if the view in the given position is a header.
     *
     * @param position position of the block in the list
     */
    public boolean isStickyHeader(int position) {
        return isStickyHeader(blocksList.get(position));
    }

    private boolean isStickyHeader(BlockInfo info) {
        boolean hasSticky = false;
        try {
            // Any null along the theme chain throws and is caught, leaving false.
            if (info.getEmbeddedBlockData().getBlockTheme().has("sticky_header")) {
                // path with asBoolean(false) yields false for a missing or non-boolean value.
                hasSticky = info.getEmbeddedBlockData().getBlockTheme().path("sticky_header").asBoolean(false);
            }
        } catch (NullPointerException e) {}
        return hasSticky;
    }

    /**
     * Return the first header above the given position
     *
     * @param position position of the block in the list
     * @return BlockInfo corresponding to the sticky header
     */
    public BlockInfo getStickyHeader(int position) {
        int headerPosition = 0;
        BlockInfo blockInfo = null;
        try {
            // floorKey gives the greatest recorded header position at or below the given one, e.g.
            // headers at 0 and 5 give 5 for position 7. With no such header it returns null,
            // unboxing it throws, and the method returns null.
            headerPosition = headers.floorKey(position);
            blockInfo = headers.get(headerPosition);
        } catch (NullPointerException e){}

        return blockInfo;
    }

    public boolean isElevated(int position) {
        boolean isElevated;
        final BlockInfo info = blocksList.get(position);
        if(info == null) {
            isElevated = false;
        } else {
            // Starts from the block type's default and lets a "card" key in the block theme
            // override it; on any exception the default is kept and the error is logged.
            isElevated = info.getBlockType().isDefaultElevation();
            try {
                if (info.getEmbeddedBlockData().getBlockTheme().has("card")) {
                    isElevated = info.getEmbeddedBlockData().getBlockTheme().get("card").asBoolean();
                }
            } catch (Exception e) {
                PrireRoLog.e(getClass().getSimpleName(), e.toString());
            }
        }
        return isElevated;
    }

    static class LoadingViewHolder extends BlockCreator.BlockViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(ViewGroup itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }


    public BlockCreator.BlockViewHolder createView(ViewGroup parent, int viewType) {
        boolean isElevated = false;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        BlockCreator.BlockViewHolder viewHolder;
        if (viewType == LOADING_VIEW_ID) {
            viewHolder = new LoadingViewHolder((ViewGroup) inflater.inflate(R.layout.loading_view, parent, false));
        } else {

            // Undoes the 1000 offset added in getItemViewType before resolving the block type.
            if (viewType > 1000) {
                isElevated = true;
                viewType -= 1000;
            }

            BlockType type = BlockType.fromViewType(viewType);
            viewHolder = type.createBlockViewHolder(parent, isElevated);
        }

        return viewHolder;
    }

    public void bindView(BlockCreator.BlockViewHolder viewHolder, int position) {
        if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
        } else {
            if(viewHolder instanceof CardBlockCreator.CardBlockViewHolder) {
                ((CardBlockCreator.CardBlockViewHolder) viewHolder).getBlockCardLayout().removeAllViews();
            }
            BlockInfo info = blocksList.get(position);
            // A fresh creator is made on every bind and tied to this block and holder before it
            // builds, themes and registers reload triggers.
            BlockCreator blockCreator = info.getNewBlockCreator()
                    .withUpdatedBlockInfo(info)
                    .withViewHolder(viewHolder);
            blockCreator.setupBlockView()
                    .withNavThemeDirectives(navThemeDirectives)
                    .registerReloadTriggers()
                    .themeBlockView();
            // Stored on the holder so onViewRecycled can later unregister it.
            viewHolder.setBlockCreator(blockCreator);
        }
    }

}
