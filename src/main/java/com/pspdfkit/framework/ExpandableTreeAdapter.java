package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * An adapter class for the tree list.
 */
public abstract class ExpandableTreeAdapter extends RecyclerView.Adapter {

    /**
     * A basic interface for a node of the tree shown by the adapter.
     */
    public interface TreeNode {

        /**
         * Whether this node currently has children that are hidden and cached by the adapter.
         */
        boolean isExpanded();

        /**
         * Returns the children of this node.
         */
        @Nullable
        List<? extends TreeNode> getChildren();

        /**
         * Sets how many descendants are currently hidden by the adapter, 0 when they are shown.
         */
        void setChildCount(int count);
    }

    /**
     * A list of currently displayed tree nodes.
     */
    List<TreeNode> items = new ArrayList<>();

    /**
     * A cache of the hidden descendants, keyed by the node they were removed under.
     */
    HashMap<TreeNode, List<? extends TreeNode>> childrenMap = new HashMap<>();


    /**
     * Turned off during batch operations so one full refresh can replace many range notifications.
     */
    private boolean notifyEnabled = true;

    /**
     * Insert a list of child items in the correct spot.
     */
    private void insertItems(@IntRange(from = 0) int position, @Nullable Collection<? extends TreeNode> collection) {
        if (collection != null && collection.size() > 0) {

            // Throws IndexOutOfBoundsException when the position is beyond the current size.
            items.addAll(position, collection);

            if (notifyEnabled) {
                notifyItemRangeInserted(position, collection.size());
            }
        }
    }

    // Non-Recursive, the children of the added items are not added.
    public final void addItems(@Nullable Collection<? extends TreeNode> collection) {
        // Add all items.
        insertItems(items.size(), collection);
    }

    public final void clearItems() {
        if (items.size() > 0) {
            final int oldSize = items.size();
            items.clear();
            // The hidden-descendant cache is cleared with the list, so hidden nodes do not outlive
            // their parents.
            childrenMap.clear();

            if (notifyEnabled) {
                notifyItemRangeRemoved(0, oldSize);
            }
        }
    }

    public final TreeNode getItem(@IntRange(from = 0) int position) {
        return items.get(position);
    }

    public final boolean isValidPosition(@IntRange(from = 0) int position) {
        return position >= 0 && position < items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reinserts the cached descendants of the item at the given position right after it.
     */
    public final void collapseItem(@IntRange(from = 0) int position) {
        final TreeNode parent = items.get(position);

        if (!parent.isExpanded()) {
            return; // Nothing is hidden under this item.
        }

        // Restores the exact batch that was removed, in its original depth-first order.
        final List<? extends TreeNode> items = childrenMap.remove(parent);
        parent.setChildCount(0);

        insertItems(position + 1, items);
    }

    /**
     * Removes the shown descendants of the item at the given position and caches them.
     */
    public final void expandItem(@IntRange(from = 0) int position) {
        // Refresh the item itself first.
        notifyItemChanged(position);

        if (!isValidPosition(position)) {
            return;
        }

        final TreeNode parent = items.get(position);
        if (parent.isExpanded()) {
            return; // Descendants are already hidden and cached.
        }
        if (parent.getChildren() == null || parent.getChildren().isEmpty()) {
            return; // No children.
        }

        // Node batch is list of nodes we need to peel off
        final List<TreeNode> batch = new ArrayList<>();

        // Node stack is list of nodes we still need to process
        final List<TreeNode> stack = new ArrayList<>();

        // Children are pushed in reverse so that popping visits them in order, giving a pre-order
        // traversal.
        for (int i = parent.getChildren().size() - 1; i >= 0; --i) {
            stack.add(parent.getChildren().get(i));
        }

        int childCount = 0;
        while (!stack.isEmpty()) {
            TreeNode node = stack.remove(stack.size() - 1);

            batch.add(node);
            ++childCount;

            if (node.getChildren() != null) {
                if (!node.getChildren().isEmpty()) {
                    // A node that already has hidden children keeps them in its own cache, so they
                    // are neither pushed nor counted again.
                    if (!node.isExpanded()) {
                        // Iterate through children
                        for (int j = node.getChildren().size() - 1; j >= 0; --j) {
                            stack.add(node.getChildren().get(j));
                        }
                    }
                }
            }

            // remove(Object) uses equals and removes the first match; the removed range is assumed
            // to sit directly after the parent.
            items.remove(node);
        }

        childrenMap.put(parent, batch);
        parent.setChildCount(childCount);

        // Like insertItems, this is only sent while notifyEnabled is true.
        if (notifyEnabled) {
            notifyItemRangeRemoved(position + 1, childCount);
        }
    }

    /**
     * Calls {@link #collapseItem(int)} on every node for which {@link TreeNode#isExpanded()} is true
     * and returns their positions.
     *
     * @param expand, whether {@link #expandItem(int)} is called on these positions again afterwards.
     */
    public final ArrayList<Integer> collapseAll(boolean expand) {
        boolean needsUpdate = notifyEnabled;
        notifyEnabled = false;

        final ArrayList<Integer> expansions = new ArrayList<>();

        // collapseItem inserts rows, so later indexes move and the loop also visits the nodes it
        // has just inserted.
        for (int i = 0; i < items.size(); i++) {
            final TreeNode node = items.get(i);
            if (node.isExpanded()) {
                collapseItem(i);
                expansions.add(i);
            }
        }

        if (expand) {
            // Positions are replayed in reverse so that removing rows lower down does not shift
            // the positions still to be handled.
            for (int i = expansions.size() - 1; i >= 0; i--) {
                expandItem(expansions.get(i));
            }
        }

        // The previous state is restored, so nested batch calls keep notifications off until the
        // outermost call ends.
        notifyEnabled = needsUpdate;
        if (notifyEnabled) {
            notifyDataSetChanged();
        }
        return expansions;
    }

    /**
     * Calls {@link #expandItem(int)} on the passed in expansions (indexes) list from bottom-up.
     *
     * @param expansions     to be restored.
     * @param collapseFirst, whether or not every node is collapsed before, as in collapseAll.
     */
    public final void restoreExpanded(@Nullable List<Integer> expansions, boolean collapseFirst) {
        if (expansions != null) {
            boolean needsUpdate = notifyEnabled;
            notifyEnabled = false;

            if (collapseFirst) {
                for (int i = 0; i < items.size(); i++) {
                    final TreeNode node = items.get(i);
                    if (node.isExpanded()) {
                        collapseItem(i);
                    }
                }
            }

            for (int i = expansions.size() - 1; i >= 0; i--) {
                expandItem(expansions.get(i));
            }

            notifyEnabled = needsUpdate;
            if (notifyEnabled) {
                // One full refresh replaces all the notifications that were held back during the
                // batch.
                notifyDataSetChanged();
            }
        }
    }
}
