/*
 * Arranges document pages side by side in one row and turns scroll, fling, pinch and double-tap
 * input into movement of that row. The constructor works out an unscaled left offset for every
 * page, takes the strip height from the tallest page, and takes the strip width from the last
 * offset plus the last page's width. Page positions then follow from those offsets, the current
 * zoomScale and the shared scrollOffsetX and scrollOffsetY. Each movement is started on the
 * scroller, and the view is then invalidated so the move takes effect on the next animation frame.
 * handleZoomGesture must run before handleScaleGesture, because it records the zoomPage and
 * focusStart that each scale step is measured against.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View.MeasureSpec;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Implements horizontal scrolling of document pages.
 */
public final class HorizontalScrollStrategy extends PageStripScrollStrategy {

  /**
   * The gesture focus in page coordinates, captured once when a zoom gesture starts and compared
   * with focusCurrent on every scale step. zoomMatrix is refilled with the page matrix before each
   * mapping.
   */
  private final PointF focusStart = new PointF();
  private final PointF focusCurrent = new PointF();
  private final Matrix zoomMatrix = new Matrix();
  /**
   * The unscaled left edge of each page relative to the first page, spacing included, indexed by
   * page index.
   */
  private int[] pageOffsets;

  public HorizontalScrollStrategy(@NonNull DocumentView documentView, int width, int height, float minZoom, float maxZoom, int spacing,
      boolean fitToPage) {
    super(documentView, width, height, minZoom, maxZoom, spacing, fitToPage);
    // Find largest page height.
    for (Size pageSize : pageSizes) {
      // Grows contentHeight to the tallest page height, so getPageTop can centre shorter pages
      // within the strip.
      if (pageSize.height > contentHeight) {
        contentHeight = (pageSize.height * 1f);
      }
    }
    contentWidth *= 1f;
    // Centres the strip vertically. A view height of 1000 and a tallest page of 800 give an offset
    // of 100. The offset is negative when pages are taller than the view.
    scrollOffsetY = (height - (int) contentHeight) / 2;

    final int pageCount = document.getPageCount();

    pageOffsets = new int[pageCount];

    // At least one page is required; with zero pages this index is out of bounds.
    pageOffsets[0] = 0;
    for (int i = 1; i < pageCount; i++) {
      // Each offset is the previous offset plus the previous page's width and the spacing. Widths
      // 600 and 700 with pageSpacing 20 give offsets 0, 620 and 1340.
      pageOffsets[i] = (int) (pageOffsets[i - 1] + pageSizes.get(i - 1).width + pageSpacing);
    }

    final int lastPageIndex = pageCount - 1;
    this.baseHeight = contentHeight;
    // Two pages of width 600 with pageSpacing 20 give 620 + 600 = 1220.
    this.baseWidth = contentWidth = (pageOffsets[lastPageIndex] + pageSizes.get(lastPageIndex).width) * 1f;
  }

  @Override
  public final void setPageVisible(@IntRange(from = 0) int pageIndex, boolean animate) {
    // Scrolling by -targetX centres the page. A page left of 1220, a scaled width of 600 and a
    // view width of 800 give targetX 1120, which leaves the left edge at 100.
    final int targetX = getPageLeft(pageIndex) + (getScaledPageWidth(pageIndex) - documentView.getWidth()) / 2;
    // Stops any running fling first, so the new scroll starts from the current offset.
    scroller.forceFinished(true);
    scroller.startScroll(scrollOffsetX, scrollOffsetY, -targetX, 0, animate ? 200 : 0);
    ViewCompat.postInvalidateOnAnimation(documentView);
  }

  @Override
  public final int getPageLeft(@IntRange(from = 0) int pageIndex) {
    // The pageSpacing share of each offset stays unscaled. Offset 620 at index 1 with pageSpacing 20
    // and zoom 2 gives 600*2 + 20 = 1220, plus scrollOffsetX.
    return (int) ((pageOffsets[pageIndex] - pageSpacing * pageIndex) * zoomScale + pageSpacing * pageIndex) + scrollOffsetX;
  }

  @Override
  public final int getPageTop(@IntRange(from = 0) int pageIndex) {
    // Pages shorter than contentHeight are centred in it. contentHeight 800 and a page of 600 at
    // zoom 1 give 100; the value is clamped at 0 once the scaled page is taller.
    return (int) Math.max((contentHeight - (pageSizes.get(pageIndex).height * zoomScale)) / 2f, 0) + scrollOffsetY;
  }

  @Override
  public final int getMaxScrollOffsetX() {
    // Together with getMinScrollX, this bounds scrollOffsetX. Content 1220 wide in a view 800 wide
    // allows -420 to 0. Content 600 wide gives 100 for both bounds, which pins the strip in the
    // centre.
    return (int) (contentWidth > viewWidth ? 0 : (viewWidth - contentWidth) / 2f);
  }

  @Override
  public final int getMaxScrollOffsetY() {
    return Math.max(0, viewHeight - (int) contentHeight);
  }

  @Override
  public final int getPageIndexAt(int x, int y) {
    // If the first page's left edge is still on screen the result is page 0, and if the last
    // page's right edge is visible it is the last page, whatever x is.
    if (getPageLeft(0) >= 0) {
      return 0;
    }
    if (getPageLeft(pageOffsets.length - 1) + getScaledPageWidth(pageOffsets.length - 1) <= viewWidth) {
      return pageOffsets.length - 1;
    }

    // The sample is the view's horizontal centre shifted by x. The loop picks the page whose left
    // edge is at or before the sample and whose successor starts after it, so each spacing gap
    // counts for the page before it.
    final int sample = viewWidth / 2 + x;

    if (sample >= getPageLeft(0)) {
      for (int i = 0, l = pageOffsets.length; i < l - 1; i++) {
        if (getPageLeft(i) <= sample && sample < getPageLeft(i + 1)) {
          return i;
        }
      }
      return pageOffsets.length - 1;
    }
    return 0;
  }

  @Override
  public final boolean scrollBy(int x, int y) {
    scroller.forceFinished(true);
    // The vertical delta applies only to a purely horizontal or purely vertical move, or when
    // pages are taller than the view. A diagonal drag on a strip that fits vertically therefore
    // moves only sideways.
    scroller.startScroll(scrollOffsetX, scrollOffsetY, -x, x == 0 || y == 0 || viewHeight < contentHeight ? -y : 0, 0);
    ViewCompat.postInvalidateOnAnimation(documentView);
    return true;
  }

  @Override
  public final boolean fling(int xThrust, int yThrust) {
    boolean didFling = false;
    // No fling starts during a pinch, and false is returned.
    if (!isScaling) {
      scroller.forceFinished(true);
      // When the strip fits vertically, a diagonal fling drops its vertical thrust and the
      // vertical bounds are pinned to the current offset. Horizontal bounds allow 200 pixels of
      // overscroll past each limit, and velocities are halved.
      if (viewHeight > contentHeight) {
        yThrust = xThrust != 0 && yThrust != 0 ? 0 : yThrust;
        scroller.fling(scrollOffsetX, scrollOffsetY, -xThrust / 2, -yThrust / 2, getMinScrollX() - 200, getMaxScrollOffsetX() + 200, scrollOffsetY, scrollOffsetY);
      } else {
        scroller.fling(scrollOffsetX, scrollOffsetY, -xThrust / 2, -yThrust / 2, getMinScrollX() - 200, getMaxScrollOffsetX() + 200, getMinScrollY() - 200,
            getMaxScrollOffsetY() + 200);
      }
      ViewCompat.postInvalidateOnAnimation(documentView);
      didFling = true;
    }
    return didFling;
  }

  @Override
  public final void setSmoothScrolling(boolean smooth) {
    // Only a strip that fits vertically is re-centred. smooth selects a 200 millisecond scroll
    // instead of an immediate one.
    if (contentHeight <= viewHeight) {
      final int targetY = (viewHeight - (int) contentHeight) / 2;
      if (targetY != scrollOffsetY) {
        scroller.forceFinished(true);
        scroller.startScroll(scrollOffsetX, scrollOffsetY, 0, targetY - scrollOffsetY, smooth ? 200 : 0);
        ViewCompat.postInvalidateOnAnimation(documentView);
      }
    }
  }

  @Override
  public final boolean handleZoomGesture(float scaleFactor, float focusX, float focusY) {
    // Marks a pinch as in progress, which blocks fling, and fixes the page and the page-space
    // focus point that handleScaleGesture compares against.
    isScaling = true;
    animating = true;
    lastTouchX = focusX;
    lastTouchY = focusY;
    zoomPage = getCurrentPage();

    focusStart.set(focusX, focusY);
    documentView.getPageMatrix(zoomPage, zoomMatrix, true);
    MatrixUtils.mapPointInverse(focusStart, zoomMatrix);
    return true;
  }

  @Override
  public final boolean handleScaleGesture(float scaleFactor, float focusX, float focusY) {
    this.animating = true;
    // The scale is clamped between the minZoom and maxZoom fields.
    float newScale = MathUtils.clampFloat(zoomScale * scaleFactor, minZoom, maxZoom);
    // At a zoom limit the clamped scale equals the current one, so nothing is changed or re-laid.
    if (newScale != zoomScale) {
      float dscale = newScale / zoomScale;
      zoomScale = newScale;
      // The pageSpacing gaps keep their size. For two pages, content 1640, pageSpacing 20 and dscale
      // 2 give 1620*2 + 20 = 3260.
      contentWidth = ((contentWidth - (documentView.getPageCount() - 1) * pageSpacing) * dscale) + ((documentView.getPageCount() - 1) * pageSpacing);
      contentHeight *= dscale;

      focusCurrent.set(focusX, focusY);
      documentView.getPageMatrix(zoomPage, zoomMatrix, true);
      MatrixUtils.mapPointInverse(focusCurrent, zoomMatrix);
      // The focus point's drift in page coordinates, mapped back to a view length, becomes an
      // instant scroll that keeps the same page point under the fingers. The vertical value is
      // negated.
      final int xOffset = (int) MatrixUtils.mapLength(focusCurrent.x - focusStart.x, zoomMatrix);
      final int yOffset = (int) -MatrixUtils.mapLength(focusCurrent.y - focusStart.y, zoomMatrix);
      scroller.forceFinished(true);
      scroller.startScroll(scrollOffsetX, scrollOffsetY, xOffset, yOffset, 0);

      final int documentChildCount = documentView.getChildCount();
      // Each attached page layout is measured and laid out again at its size for the new zoom,
      // then marked as not scaled and invalidated.
      for (int i = 0; i < documentChildCount; i++) {
        final PageLayout pageLayout = documentView.getPageLayoutAt(i);
        layoutPageWithSize(pageLayout, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
        layoutPage(pageLayout);
        pageLayout.setScaled(false);
        ViewCompat.postInvalidateOnAnimation(pageLayout);
      }
    }

    return true;
  }

  @NonNull
  @Override
  public final RectF transformRect(@NonNull RectF rect) {
    final RectF transformedRect = new RectF(rect);

    float outLeft, outTop;
    // A rect taller than the current page is centred over it. Top 50, height 300 and page height
    // 200 give top -50 and bottom 250.
    final int pageHeight = getPageHeight(getCurrentPage());
    if (pageHeight < transformedRect.height()) {
      outTop = -(transformedRect.top + (int) (transformedRect.height() - pageHeight) / 2);
    } else {
      // Otherwise the rect moves up just enough to bring its bottom inside the page, but never
      // past top 0. Top 50, bottom 250 and page height 220 give a shift of 30.
      outTop = -Math.min(transformedRect.top, Math.max(transformedRect.bottom - pageHeight, 0));
    }
    // A rect reaching past the end of the content moves left by the overshoot. Otherwise, a rect
    // starting left of scrollOffsetX moves right to start there.
    if (contentWidth < transformedRect.right) {
      outLeft = contentWidth - transformedRect.right;
    } else {
      outLeft = -Math.min(transformedRect.left - scrollOffsetX, 0);
    }

    transformedRect.top += outTop;
    transformedRect.bottom += outTop;
    transformedRect.left += outLeft;
    transformedRect.right += outLeft;
    return transformedRect;
  }

  @Override
  public final boolean handleDoubleTap(int x, int y) {
    if (!super.handleDoubleTap(x, y)) {
      // zoom holds the base zoom level. The unzoomed vertical span is the strip height divided by
      // zoomScale, centred in the view, and the zoomed span starts at scrollOffsetY.
      if (zoomScale != zoom) {
        // Return to the base zoom level.
        final int minShownY = (viewHeight - (int) (contentHeight / zoomScale)) / 2;
        final int maxShownY = minShownY + (int) (contentHeight / zoomScale);
        final int zoomedMinShownY = scrollOffsetY;
        final int zoomedMaxShownY = zoomedMinShownY + (int) (contentHeight);
        final int minActionPointY = PageZoomAnimator.calculateFocalPoint(minShownY, maxShownY, zoomedMinShownY, zoomedMaxShownY);
        zoomAnimator.animateZoom(x, minActionPointY, zoomScale, zoom);
      } else {
        // Zoom in by a fixed factor around the tapped point.
        final float zoomInFactor = 2.5f;
        final float finalZoomLevel = zoomScale * zoomInFactor;

        // With scrollOffsetY 100 and zoomScale 1, the final level is 2.5 and the lower limit is
        // 100 * 2.5 / 1.5 = 166. y is clamped to the range 166 to viewHeight - 166, and the view
        // centre is used when that range is empty.
        final int minActionPointY = (int) (scrollOffsetY * (finalZoomLevel / (finalZoomLevel - 1f)));
        final int maxActionPointY = viewHeight - minActionPointY;
        final int actionPointY = minActionPointY < maxActionPointY ? MathUtils.clampInt(y, minActionPointY, maxActionPointY) : viewHeight / 2;
        zoomAnimator.animateZoom(x, actionPointY, zoomScale, finalZoomLevel);
      }
    }
    return true;
  }

  @Override
  public final int getMinScrollX() {
    // Wider content may scroll until its right edge meets the view's right edge. Narrower content
    // is held at the centring offset.
    return (int) (contentWidth > viewWidth ? viewWidth - contentWidth : (viewWidth - contentWidth) / 2f);
  }

  @Override
  public final int getMinScrollY() {
    // A strip taller than the view may scroll up until its bottom edge meets the view's bottom
    // edge; otherwise the lower bound is 0.
    return Math.min(0, viewHeight - (int) contentHeight);
  }
}
