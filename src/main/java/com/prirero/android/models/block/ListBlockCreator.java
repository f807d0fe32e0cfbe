/*
 * Shows a list block. Setup loads row block infos from the block's data source, keeps at most
 * rowsNumber of them, turns them into nested row creators through buildNestedBlockCreators, and
 * places their views in the row container. The optional right button is hidden when there are no
 * actions; otherwise a click runs them. Block data must be a ListBlockData, which ListBlockInfo
 * ensures through its lazy data type.
 */
package com.prirero.android.models.block;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;

import java.util.List;

/**
 * A list block view containing its own block sub-views (LIST_ROW-s for now)
 * all having identical visual style and height.
 */
public class ListBlockCreator extends ContainerBlockCreator<ListContent, ListBlockCreator.ListBlockViewHolder> {

    /**
     * The maximum number of rows shown. The load callback lowers it to 1 for a single-height
     * block, and nothing in this class raises it again.
     */
    public int rowsNumber = 3;

    @Override
    public ListBlockData getBlockData() {
        // The cast relies on the data having been parsed as ListBlockData; any other subtype
        // throws ClassCastException.
        BlockData<ListContent, List<String>> blockData = super.getBlockData();
        return (ListBlockData) blockData;
    }

    @Override
    public ListBlockCreator setupBlockView() {
        super.setupBlockView();

        viewHolder.rightButtonView.setText(optionalRender(getBlockContent().getRightButtonText()));

        getRowBlocksSourceLoader().loadTypedSource(new TypeReference<List<ListRowBlockInfo>>() {
        }, new TypedSourceConsumer<List<ListRowBlockInfo>>() {
            @Override
            public void onTypedSourceLoaded(List<ListRowBlockInfo> listRowBlocks) {
                if (isSingleHeightBlock()) {
                    rowsNumber = 1;
                }

                // Show at most rowsNumber rows
                List<ListRowBlockInfo> visibleListRowBlocks;
                // For example, with 5 loaded rows and rowsNumber 3, the first three are shown
                // through a subList view of the loaded list; with 2 rows, both are shown
                // unchanged.
                if (listRowBlocks.size() <= rowsNumber) {
                    visibleListRowBlocks = listRowBlocks;
                } else {
                    visibleListRowBlocks = listRowBlocks.subList(0, rowsNumber);
                }

                List<BlockCreator> newRowBlockCreators = buildNestedBlockCreators(visibleListRowBlocks, viewHolder.rowBlocksContainer);

                // The container is cleared before views are re-added because a reused row's view
                // may still be a child of it, and addView throws for a view that already has a
                // parent.
                viewHolder.rowBlocksContainer.removeAllViews();
                for (BlockCreator listRowBlockCreator : newRowBlockCreators) {
                    ViewGroup blockRowView = listRowBlockCreator.getBlockView();
                    if (isSingleHeightBlock()) {
                        // In a single-height block, each row fills the container's width and
                        // height instead of keeping its own layout params.
                        blockRowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                    viewHolder.rowBlocksContainer.addView(blockRowView);
                }
            }
        });
        return this;
    }

    @Override
    protected BlockCreator setupActions() {
        // INVISIBLE rather than GONE, so the button keeps its space and the layout does not shift
        // when there are no actions.
        if (getRightButtonActions() == null || getRightButtonActions().isEmpty()) {
            viewHolder.rightButtonView.setClickable(false);
            viewHolder.rightButtonView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.rightButtonView.setOnClickListener(v -> NavEventsUtils.runActions(getRightButtonActions()));
            viewHolder.rightButtonView.setClickable(true);
            viewHolder.rightButtonView.setVisibility(View.VISIBLE);
        }
        return super.setupActions();
    }

    @Override
    public ListBlockCreator themeBlockView() {
        super.themeBlockView();

        JsonNode blockDirectives = getBlockDirectives();

        Themer.themeButton("button", viewHolder.rightButtonView, blockDirectives);

        // Set after the base theming, so the content view ends up non-clickable.
        viewHolder.blockContentView.setClickable(false);
        return this;
    }

    /**
     * getHeight returns 0 before the container is laid out, so this reports false until layout has
     * happened.
     */
    @Override
    public boolean isSingleHeightBlock() {
        // Compares pixel height against the block_height dimension converted to whole pixels, as
        // layout does.
        return viewHolder.blockListContainer.getHeight() == viewHolder.blockListContainer.getContext().getResources().getDimensionPixelSize(R.dimen.block_height);
    }

    public SourceLoader getRowBlocksSourceLoader() {
        return getBlockData().getSourceLoader();
    }

    public List<String> getRightButtonActions() {
        return getBlockData().getRightButtonActions();
    }

    public static class ListBlockViewHolder extends BlockCreator.BlockViewHolder {

        final Button rightButtonView;
        final ViewGroup rowBlocksContainer;
        final RelativeLayout blockListContainer;

        public ListBlockViewHolder(ViewGroup blockView) {
            super(blockView);

            blockListContainer = blockContentView.findViewById(R.id.block_list_container);
            rightButtonView = blockView.findViewById(R.id.block_right_button);
            rowBlocksContainer = blockView.findViewById(R.id.list_row_blocks_container);

        }
    }

}
