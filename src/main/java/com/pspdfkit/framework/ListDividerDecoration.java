/*
 * Draws the theme's list divider between items of a RecyclerView laid out by a
 * LinearLayoutManager. getItemOffsets reserves the divider's intrinsic height (vertical) or width
 * (horizontal) before every item past adapter position 0. onDrawOver paints the divider in front
 * of each visible child after the first. Vertical lists also get a divider along the bottom edge
 * of the last visible child, or of the only child. When the theme has no divider, nothing is
 * reserved or drawn; a different layout manager leads to an IllegalStateException.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Makes dividers for RecyclerViews, works when orientation is both vertical and horizontal
 */
public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
  /**
   * Null when the theme defines no listDivider; both overrides check this first.
   */
  private Drawable divider;

  /**
   * Uses the theme's list divider drawable.
   */
  public ListDividerDecoration(Context context) {

    // With a null attribute set, the value comes only from the context's theme.
    TypedArray a = context.obtainStyledAttributes(null, new int[] { android.R.attr.listDivider });
    divider = a.getDrawable(0);
    a.recycle();
  }

  @Override public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

    if (divider == null) {
      super.onDrawOver(c, parent, state);
      return;
    }

    // Horizontal is left to right, vertical is top to bottom
    int orientation = getOrientation(parent);

    if (orientation == LinearLayoutManager.VERTICAL) {

      // The divider spans the list's full width inside its horizontal padding.
      int left = parent.getPaddingLeft();
      int right = parent.getWidth() - parent.getPaddingRight();

      final int childCount = parent.getChildCount();

      // Special case when there's only one item
      if (childCount == 1) {
        // With a single child the loop below would draw nothing, so its bottom divider is drawn
        // here, inside the child's bottom edge.
        View child = parent.getChildAt(0);

        int bottom = child.getBottom();
        int top = bottom - divider.getIntrinsicHeight();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);

        return;
      }

      for (int i = 1; i < childCount; i++) {

        View child = parent.getChildAt(i);

        // Draw the divider above every child except the first one.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int dividerHeight = divider.getIntrinsicHeight();
        // Ends at the child's top minus its top margin, in the gap reserved by getItemOffsets; for
        // example, top 120, margin 0 and divider height 2 give bounds 118 to 120.
        int bottom = child.getTop() - params.topMargin;
        int top = bottom - dividerHeight;

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);

        // if this is the last element in the list, also draw a divider at its bottom
        if (i == childCount - 1) {
          // No offset is reserved after the last child, so this divider is drawn over its last
          // pixels, from bottom minus height to bottom.
          bottom = child.getBottom();

          divider.setBounds(left, bottom - dividerHeight, right, bottom);
          divider.draw(c);
        }
      }
    } else {

      final int top = parent.getPaddingTop();
      final int bottom = parent.getHeight() - parent.getPaddingBottom();

      final int childCount = parent.getChildCount();

      // Horizontal lists get dividers only between items, with no trailing one; for example, child
      // left 200, margin 0 and width 2 give bounds 200 to 202.
      for (int i = 1; i < childCount; i++) {
        View child = parent.getChildAt(i);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int dividerWidth = divider.getIntrinsicWidth();
        int left = child.getLeft() - params.leftMargin;
        int right = left + dividerWidth;
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
    }
  }

  @Override public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);

    if (divider == null) {
      return;
    }
    // Adapter position 0 and RecyclerView.NO_POSITION (-1) get no offset, so the first item has no
    // leading gap.
    if (parent.getChildAdapterPosition(view) < 1) {
      return;
    }

    // horizontal is left to right, vertical is top to bottom
    if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
      outRect.top = divider.getIntrinsicHeight();
    } else {
      outRect.left = divider.getIntrinsicWidth();
    }
  }

  private static int getOrientation(RecyclerView parent) {
    if (parent.getLayoutManager() instanceof LinearLayoutManager) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
      return layoutManager.getOrientation();
    } else {
      // Reached from either override only once a divider exists, and in getItemOffsets only for
      // positions past 0.
      throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
    }
  }
}
