/*
 * Keeps a container block's nested block creators across reloads. Each build reuses a previous
 * creator that matches the incoming BlockInfo, creates creators for the rest, and unregisters any
 * old creator that was not reused. The nestedBlockCreators list is the state shared by building,
 * cache lookup, unregistering and retheming.
 */
package com.prirero.android.models.block;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Block creator that contains and manages nested block creators built from a list of BlockInfo objects.
 * This abstract class makes sure that nested block creators are refreshed and their cache utilised when reloading.
 */
public abstract class ContainerBlockCreator<C extends BlockContent, H extends BlockCreator.BlockViewHolder>
        extends OldBlockCreator<C, H> {

    /**
     * Package-private and mutable. It holds the creators from the last buildNestedBlockCreators
     * call, which act as the cache for the next call.
     */
    List<BlockCreator> nestedBlockCreators = new ArrayList<>();

    protected List<BlockCreator> buildNestedBlockCreators(List<? extends BlockInfo> visibleListRowBlocksInfo,
                                                          ViewGroup nestBlocksContainer) {

        // Gather up information about visible rows
        final List<BlockCreator> newRowBlockCreators = new ArrayList<>();
        // View ids are assigned from 1 in list order, so the third visible row gets id 3 whether
        // its creator is new or reused.
        int viewId = 1;
        for (BlockInfo rowBlockInfo : visibleListRowBlocksInfo) {
            // The lookup runs against the previous build's list, which is not replaced until after
            // this loop.
            final BlockCreator cachedBlockCreator = getCachedBlockCreator(rowBlockInfo);

            final BlockCreator listRowBlockCreator;
            if (cachedBlockCreator == null) {
                listRowBlockCreator = rowBlockInfo.getNewBlockCreator()
                        .createNewBlockView(nestBlocksContainer, viewId, false)
                        .withNavThemeDirectives(navThemeDirectives)
                        .registerReloadTriggers();
            } else {
                listRowBlockCreator = cachedBlockCreator
                        .withUpdatedBlockInfo(rowBlockInfo)
                        .withNewViewId(viewId);
            }

            final BlockCreator creator = listRowBlockCreator;
            // The effectively final copy lets the lambda capture the creator. Setup and theming
            // are not called here; they run only when loadLazyBlockData invokes the callback.
            listRowBlockCreator.loadLazyBlockData(() -> creator
                    .setupBlockView()
                    .themeBlockView());

            newRowBlockCreators.add(listRowBlockCreator);
            viewId++;
        }

        // Unregister old block creators that are no longer used
        List<BlockCreator> nestedBlockCreators = getNestedBlockCreators();
        // Drops the reused creators, matched by equals, so only stale creators remain to be
        // unregistered.
        nestedBlockCreators.removeAll(newRowBlockCreators);
        for (BlockCreator blockCreator : nestedBlockCreators) {
            blockCreator.unregisterFromChanges();
        }

        // Add new data container
        nestedBlockCreators.clear();
        nestedBlockCreators.addAll(newRowBlockCreators);
        return nestedBlockCreators;
    }

    public List<BlockCreator> getNestedBlockCreators() {
        return nestedBlockCreators;
    }

    public BlockCreator getCachedBlockCreator(BlockInfo blockInfo) {
        for (BlockCreator blockCreator : getNestedBlockCreators()) {
            if (blockCreator.isFromBlockInfo(blockInfo)) {
                return blockCreator;
            }
        }
        return null;
    }

    @Override
    public void unregisterFromChanges() {
        super.unregisterFromChanges();
        // Cascades the call so that no nested creator stays registered after its container
        // unregisters.
        for (BlockCreator blockCreator : getNestedBlockCreators()) {
            blockCreator.unregisterFromChanges();
        }
    }

    @Override
    public ContainerBlockCreator<C, H> reThemeBlockView() {
        super.reThemeBlockView();
        // Passes the container's current nav theme directives down before each nested creator
        // rethemes.
        for (BlockCreator blockCreator : getNestedBlockCreators()) {
            blockCreator
                    .withNavThemeDirectives(navThemeDirectives)
                    .reThemeBlockView();
        }
        return this;
    }
}
