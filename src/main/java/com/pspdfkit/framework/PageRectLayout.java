package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

/**
 * A view group that aligns child views with their PDF content on a page.
 * <p>
 * This view does not filter events in any way or handle touch handling on its own.
 * <p>
 * To position a child view by its page rect, use {@link PageLayoutParams} instead of normal LayoutParams.
 */
public abstract class PageRectLayout extends ViewGroup {

  /**
   * Cached in updateMatrixAndZoom with pageMatrix so every child in one measure pass uses the same
   * values.
   */
  protected float zoomScale;

  @NonNull
  protected final Matrix pageMatrix = new Matrix();

  public PageRectLayout(Context context) {
    this(context, null);
  }

  public PageRectLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PageRectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public PageRectLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Returns the transformation matrix from the PDF coordinate space into the view coordinates.
   *
   * @param outMatrix The Matrix to write in or null to create a new matrix.
   * @return Transformation Matrix from page into view coordinates.
   */
  @NonNull
  public abstract Matrix getPdfToViewMatrix(@Nullable Matrix outMatrix);

  /**
   * Get the rectangle in PDF coordinates associated with this page.
   *
   * @return A RectF of the page in PDF coordinates.
   */
  public abstract RectF getPdfRect();

  /**
   * Gets the current zoom scale.
   *
   * @return The zoom scale.
   */
  public abstract float getZoomScale();

  /**
   * Update the cached matrix and zoom scale for this call to onMeasure()
   */
  protected final void updateMatrixAndZoom() {
    // Update the matrix and zoom scale that will be used in this measurement step.
    // This prevents the matrix/zoom scale from changing while we are traversing the childViews in onMeasure()
    getPdfToViewMatrix(pageMatrix);
    zoomScale = getZoomScale();
  }

  /**
   * Tell all child views to measure themselves first and then calculate our own size.
   */
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Must run before measuring children because measureChild and getChildRect read the cached
    // pageMatrix and zoomScale.
    updateMatrixAndZoom();
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Overridden to measure children with {@link PageLayoutParams} based on their page rect.
   */
  @Override
  protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
    final ViewGroup.LayoutParams lp = child.getLayoutParams();

    if (lp instanceof PageLayoutParams) {
      PageLayoutParams plp = (PageLayoutParams) lp;
      PageRect pdfRect = plp.pageRect;
      Matrix matrix = pageMatrix;
      float zoomScale = this.zoomScale;

      Size size = null;
      // An explicit size takes precedence over zoom-dependent sizing and the page rect.
      if (plp.size != null) {
        size = plp.size;
      } else if (plp.zoomDependent) {
        // If the size is supposed to be zoom dependent but no specific size has been set,
        // use the larger of the screen rect size divided by the zoom scale and the minimum size.
        plp.pageRect.updateScreenRect(matrix);
        // Zoom below 1 is clamped so zooming out never enlarges the child; e.g. a 200 px screen
        // rect at zoom 4 gives 50 px, at zoom 0.5 stays 200 px.
        zoomScale = Math.max(1, zoomScale);
        size = new Size(Math.max(plp.minimumSize.width, plp.pageRect.getScreenRect().width() / zoomScale),
                        Math.max(plp.minimumSize.height, plp.pageRect.getScreenRect().height() / zoomScale));
     }

      int width;
      int height;

      if (size != null) {
        width = (int) size.width;
        height = (int) size.height;
      } else {
        // In the scaling size mode the screen rect is used as last stored, without recomputing it
        // from the matrix.
        if (plp.sizeMode == PageLayoutParams.SizeMode.LAYOUT) {
          pdfRect.updateScreenRect(pageMatrix);
        }

        RectF screenRect = pdfRect.getScreenRect();
        width = (int) screenRect.width();
        height = (int) screenRect.height();
      }

      // The minimum size also applies to explicit and page-rect sizes; fractions are truncated, so
      // 10.7 becomes 10.
      width = (int) Math.max(plp.minimumSize.width, width);
      height = (int) Math.max(plp.minimumSize.height, height);

      // Desired sizes go through getChildMeasureSpec, so the parent's constraints may still shrink
      // the child.
      child.measure(getChildMeasureSpec(parentWidthMeasureSpec, 0, width),
                    getChildMeasureSpec(parentHeightMeasureSpec, 0, height));
    } else {
      super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }
  }

  /**
   * Just layout children.
   */
  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    // Child positions come only from page rects and measured sizes, so the bounds passed to
    // onLayout are ignored.
    layoutChildren(0, 0);
  }

  /**
   * Layout all children.
   *
   * @param minLeft Offset subtracted from the horizontal bounds of each child's Rect.
   * @param minTop Offset subtracted from the vertical bounds of each child's Rect.
   */
  protected final void layoutChildren(int minLeft, int minTop) {
    Rect childRect = new Rect();
    final int childCount = getChildCount();

    for (int i = 0; i < childCount; ++i) {
      View child = getChildAt(i);
      getChildRect(child, childRect);
      child.layout(childRect.left - minLeft, childRect.top - minTop, childRect.right - minLeft, childRect.bottom - minTop);
    }
  }

  /**
   * Return a rectangle based on the measured dimensions of the view. Views with {@link PageLayoutParams}
   * are positioned at their page rect on the screen, other views at the origin.
   *
   * @param child A child view of this PageRectLayout.
   * @param to If not null, this method writes the coordinates into that rect.
   * @return The rect of the child in screen coordinates.
   */
  @NonNull
  public final Rect getChildRect(@NonNull View child, @Nullable Rect to) {
    int left, top, right, bottom;

    ViewGroup.LayoutParams lp = child.getLayoutParams();

    if (lp instanceof PageLayoutParams) {
      PageLayoutParams plp = (PageLayoutParams) lp;

      if (plp.sizeMode == PageLayoutParams.SizeMode.LAYOUT) {
        plp.pageRect.updateScreenRect(pageMatrix);
      }

      RectF screenRect = plp.pageRect.getScreenRect();
      if (plp.alignmentMode == PageLayoutParams.AlignmentMode.CENTER) {
        // Centering uses half sizes truncated to whole pixels, so an odd width loses a pixel; e.g.
        // width 11 gives offset 5 and a laid-out width of 10.
        left = (int) screenRect.centerX();
        top = (int) screenRect.centerY();
        int offsetX = child.getMeasuredWidth() / 2;
        int offsetY = child.getMeasuredHeight() / 2;

        left -= offsetX;
        top -= offsetY;
        right = left + offsetX * 2;
        bottom = top + offsetY * 2;
      } else {
        left = (int) screenRect.left;
        top = (int) screenRect.top;
        right = left + child.getMeasuredWidth();
        bottom = top + child.getMeasuredHeight();
      }
    } else {
      // Children without page layout params are pinned to the origin at their measured size.
      left = 0;
      top = 0;
      right = child.getMeasuredWidth();
      bottom = child.getMeasuredHeight();
    }

    if (to == null) {
      to = new Rect(left, top, right, bottom);
    } else {
      to.set(left, top, right, bottom);
    }

    return to;
  }

  /**
   * Layout params for PageRectLayout.
   */
  public static final class PageLayoutParams extends ViewGroup.LayoutParams {

    /**
     * Values of the size mode.
     */
    public static final class SizeMode {
      /**
       * The screen rect is updated from the page matrix during measure and layout.
       */
      public static final int LAYOUT = 1;
      /**
       * The screen rect is not updated by the layout.
       */
      public static final int SCALING = 2;

      protected SizeMode() {}
    }

    /**
     * Values of the alignment mode.
     */
    public static final class AlignmentMode {
      /**
       * Align children views by their center with the associated PDF content.
       */
      public static final int CENTER = 1;
      /**
       * Align children views by their top-left corner with the associated PDF content.
       */
      public static final int TOP_LEFT = 2;

      protected AlignmentMode() {}
    }

    /**
     * The rectangle that the child wants to be aligned with in PDF coordinates.
     */
    @NonNull public final PageRect pageRect;

    /**
     * The explicit size of the child, if set.
     */
    @Nullable
    public Size size;

    /**
     * When true and no size is set, the size is the screen rect divided by the zoom scale, bounded
     * below by minimumSize.
     */
    public boolean zoomDependent = false;

    /**
     * The minimum size of the child view.
     */
    @NonNull
    public Size minimumSize = new Size(0, 0);

    /**
     * {@see SizeMode}
     */
    @NonNull
    public int sizeMode = SizeMode.LAYOUT;

    /**
     * {@see AlignmentMode}
     */
    @NonNull
    public int alignmentMode = AlignmentMode.TOP_LEFT;

    public PageLayoutParams() {
      this(new PageRect(), SizeMode.LAYOUT);
    }

    public PageLayoutParams(@NonNull RectF pdfRect, int sizeMode) {
      this(new PageRect(pdfRect), sizeMode);
    }

    private PageLayoutParams(@NonNull PageRect pageRect, @NonNull int sizeMode) {
      // WRAP_CONTENT is nominal; measureChild calculates the real size from the page rect.
      super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      this.pageRect = pageRect;
      this.sizeMode = sizeMode;
    }
  }
}
