/*
 * Builds the adapter's flat list for a small outline by hand and checks the visible titles after
 * each fold and unfold. Each Node stores in hidden the count the adapter passes to setChildCount
 * and derives isExpanded from that count, so the fold state lives on the nodes themselves.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The outline's tree list: folding a node hides its descendants and unfolding brings back exactly
 * what was hidden. (In the adapter's words, expandItem folds and collapseItem unfolds.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutlineTreeTest {

    static final class Node implements ExpandableTreeAdapter.TreeNode {
        final String title;
        final List<Node> children;
        /**
         * Set by setChildCount; the node reports itself expanded, the adapter's word for folded,
         * while this is above zero.
         */
        int hidden;

        Node(String title, Node... children) {
            this.title = title;
            this.children = Arrays.asList(children);
        }

        @Override
        public boolean isExpanded() {
            return hidden > 0;
        }

        @Override
        public List<? extends ExpandableTreeAdapter.TreeNode> getChildren() {
            return children;
        }

        @Override
        public void setChildCount(int count) {
            hidden = count;
        }
    }

    /**
     * No view is attached to this adapter, so the test reads only its items and the holder methods
     * stay empty.
     */
    static final class Adapter extends ExpandableTreeAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        String titles() {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < getItemCount(); i++) {
                titles.add(((Node) getItem(i)).title);
            }
            return String.join(" ", titles);
        }
    }

    @Test
    public void foldingHidesDescendantsAndUnfoldingRestoresThem() {
        Node a1 = new Node("A1", new Node("A1a"));
        Node a = new Node("A", a1, new Node("A2"));
        Adapter adapter = new Adapter();
        // Items go in as the tree reads from top to bottom: A, A1, A1a, A2, B.
        adapter.addItems(Arrays.asList(a, a1, a1.children.get(0), a.children.get(1), new Node("B")));

        adapter.expandItem(1);
        assertEquals("A A1 A2 B", adapter.titles());
        // A1a is already hidden, so folding A hides only A1 and A2, and A records 2 rather than 3.
        adapter.expandItem(0);
        assertEquals("A B", adapter.titles());
        assertEquals(2, a.hidden);

        // Unfolding A brings back only A1 and A2; A1 stays folded, so A1a returns only when A1 is
        // unfolded next.
        adapter.collapseItem(0);
        assertEquals("A A1 A2 B", adapter.titles());
        adapter.collapseItem(1);
        assertEquals("A A1 A1a A2 B", adapter.titles());
    }
}
