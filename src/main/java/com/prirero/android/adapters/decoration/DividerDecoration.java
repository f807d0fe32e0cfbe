/*
 * Turns the nav doc's list divider into a Paint and a pixel size once, at construction. Both
 * passes use the same isDivided test. getItemOffsets reserves size pixels under each divided item.
 * For the line type only, onDraw fills that reserved strip under each visible child, so a line is
 * drawn only where space was made for it.
 */
package com.prirero.android.adapters.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.BlocksListNavDoc;

/**
 * Separates the blocks of the list as the nav doc's list_divider asks: "space" leaves size dp
 * below each block, "line" draws a line of size dp in the divider colour there. Other types and
 * the last block get nothing.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Used when parseColor gives null for the divider colour: an ARGB value of black with a low
     * alpha.
     */
    private static final int DEFAULT_LINE_COLOR = 0x1F000000;

    private final BlocksListRecyclerAdapter adapter;
    private final BlocksListNavDoc.ListDivider divider;
    private final Paint paint = new Paint();
    private final int size;

    public DividerDecoration(BlocksListRecyclerAdapter adapter, BlocksListNavDoc.ListDivider divider) {
        this.adapter = adapter;
        this.divider = divider;
        // The divider size is given in dp. It is converted to pixels once here and truncated to an
        // int.
        this.size = (int) DeviceHelper.fromDensity(divider.getSize());
        Integer color = ThemeHelper.getInstance().parseColor(divider.getColor());
        paint.setColor(color != null ? color : DEFAULT_LINE_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean isDivided(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        // The last position is excluded because the index must be below getItemCount() - 1. With
        // one item or none, no view is divided.
        return position != RecyclerView.NO_POSITION && position < adapter.getItemCount() - 1
                && (BlocksListNavDoc.ListDivider.TYPE_LINE.equals(divider.getType())
                || BlocksListNavDoc.ListDivider.TYPE_SPACE.equals(divider.getType()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isDivided(parent, view)) {
            outRect.bottom += size;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // A space divider needs only the offset. A zero or negative size leaves nothing to draw.
        if (!BlocksListNavDoc.ListDivider.TYPE_LINE.equals(divider.getType()) || size <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isDivided(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts under the child's bottom margin and adds translationY, so the line follows
            // the child during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            canvas.drawRect(child.getLeft(), top, child.getRight(), top + size, paint);
        }
    }
}
