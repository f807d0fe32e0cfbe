/*
 * Stacks document pages in one column and turns scroll, fling, pinch and double-tap input into
 * movement of that column. The constructor works out an unscaled top offset for every page, takes
 * the column width from the widest page, and takes the column height from the last offset plus the
 * last page's height. Page positions then follow from those offsets, the current zoomScale and the
 * shared scrollOffsetX and scrollOffsetY. Each movement is started on the scroller, and the
 * document view is then invalidated so the move takes effect on the next animation frame.
 * handleZoomGesture has to run before handleScaleGesture, since it stores the zoomPage and
 * focusStart that each scale step is measured from.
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
 * Implements vertical scrolling of document pages.
 */
public final class VerticalScrollStrategy extends PageStripScrollStrategy {

  /**
   * The page-space focus point saved at the start of a zoom gesture and compared with focusCurrent
   * on each scale step. zoomMatrix receives the page matrix before every mapping.
   */
  private final PointF focusStart = new PointF();
  private final PointF focusCurrent = new PointF();
  private final Matrix zoomMatrix = new Matrix();
  /**
   * The unscaled top edge of each page relative to the first page, spacing included, indexed by
   * page index.
   */
  private int[] pageOffsets;

  public VerticalScrollStrategy(@NonNull DocumentView documentView, int width, int height, float minZoom, float maxZoom, int spacing,
      boolean fitToPage) {
    super(documentView, width, height, minZoom, maxZoom, spacing, fitToPage);
    // Find largest page width.
    for (Size pageSize : pageSizes) {
      // contentWidth ends up as the widest page width, and getPageLeft centres narrower pages
      // within it.
      if (pageSize.width > contentWidth) {
        contentWidth = pageSize.width;
      }
    }
    contentWidth *= 1f;
    // Centres the column horizontally. A view 1000 wide and a widest page of 800 give 100. The
    // value is negative when pages are wider than the view.
    scrollOffsetX = (width - (int) contentWidth) / 2;

    final int pageCount = document.getPageCount();

    pageOffsets = new int[pageCount];

    // At least one page is required; with none, this index is out of bounds.
    pageOffsets[0] = 0;
    for (int i = 1; i < pageCount; i++) {
      // Heights 800 and 900 with pageSpacing 20 give offsets 0, 820 and 1740. Each height is
      // truncated before it is added.
      pageOffsets[i] = pageOffsets[i - 1] + (int) pageSizes.get(i - 1).height + pageSpacing;
    }

    final int lastPageIndex = pageCount - 1;
    this.baseWidth = contentWidth;
    // Two pages 800 high with pageSpacing 20 give 820 + 800 = 1620.
    this.baseHeight = contentHeight = (pageOffsets[lastPageIndex] + pageSizes.get(lastPageIndex).height) * 1f;
  }

  @Override
  public final void setPageVisible(@IntRange(from = 0) int pageIndex, boolean animate) {
    // Scrolling by -targetY centres the page vertically. A top of 1620, a height of 800 and a view
    // height of 1000 give targetY 1520, which leaves the page top at 100.
    final int targetY = getPageTop(pageIndex) + (getPageHeight(pageIndex) - documentView.getHeight()) / 2;
    // Cancels any running scroll, so the new one starts from the current offset.
    scroller.forceFinished(true);
    scroller.startScroll(scrollOffsetX, scrollOffsetY, 0, -targetY, animate ? 200 : 0);
    ViewCompat.postInvalidateOnAnimation(documentView);
  }

  @Override
  public final int getPageLeft(@IntRange(from = 0) int pageIndex) {
    // Pages narrower than contentWidth are centred in it. contentWidth 800 and a page of 600 at
    // zoom 1 give 100; the value is clamped at 0 once the scaled page is wider.
    return (int) Math.max((contentWidth - (pageSizes.get(pageIndex).width * zoomScale)) / 2f, 0) + scrollOffsetX;
  }

  @Override
  public final int getPageTop(@IntRange(from = 0) int pageIndex) {
    // The pageSpacing share of each offset stays unscaled. Offset 820 at index 1 with pageSpacing 20
    // and zoom 2 gives 800*2 + 20 = 1620, plus scrollOffsetY.
    return (int) ((pageOffsets[pageIndex] - pageSpacing * pageIndex) * zoomScale + pageSpacing * pageIndex) + scrollOffsetY;
  }

  @Override
  public final int getMaxScrollOffsetX() {
    // With getMinScrollX, this bounds scrollOffsetX. Content narrower than the view allows 0 up to
    // the spare width; wider content allows its overhang, from below 0 up to 0.
    return Math.max(0, viewWidth - (int) contentWidth);
  }

  @Override
  public final int getMaxScrollOffsetY() {
    // Content shorter than the view is pinned at the centring offset, since getMinScrollY returns
    // the same value. Taller content scrolls down to 0.
    return (int) (contentHeight > viewHeight ? 0 : (viewHeight - contentHeight) / 2f);
  }

  @Override
  public final int getPageIndexAt(int x, int y) {
    // A visible top edge on the first page yields page 0, and a visible bottom edge on the last
    // page yields the last page, regardless of y.
    if (getPageTop(0) >= 0) {
      return 0;
    }
    if (getPageTop(pageOffsets.length - 1) + getPageHeight(pageOffsets.length - 1) <= viewHeight) {
      return pageOffsets.length - 1;
    }

    // The sample is the view's vertical centre shifted by y. A page owns the range from its top up
    // to the next page's top, including the spacing below it.
    final int sample = viewHeight / 2 + y;

    if (sample >= getPageTop(0)) {
      for (int i = 0, l = pageOffsets.length; i < l - 1; i++) {
        if (getPageTop(i) <= sample && sample < getPageTop(i + 1)) {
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
    // The horizontal delta applies only to a purely horizontal or purely vertical move, or when
    // pages are wider than the view. A diagonal drag on a column that fits horizontally therefore
    // moves only vertically.
    scroller.startScroll(scrollOffsetX, scrollOffsetY, x == 0 || y == 0 || viewWidth < contentWidth ? -x : 0, -y, 0);
    ViewCompat.postInvalidateOnAnimation(documentView);
    return true;
  }

  @Override
  public final boolean fling(int xThrust, int yThrust) {
    boolean didFling = false;
    // While a pinch is in progress, no fling starts and false is returned.
    if (!isScaling) {
      scroller.forceFinished(true);
      // When the column fits horizontally, a diagonal fling loses its x thrust and the x bounds
      // are pinned to the current offset. Vertical bounds allow 200 pixels of overscroll at both
      // ends, and velocities are halved.
      if (viewWidth > contentWidth) {
        xThrust = xThrust != 0 && yThrust != 0 ? 0 : xThrust;
        scroller
            .fling(scrollOffsetX, scrollOffsetY, -xThrust / 2, -yThrust / 2, scrollOffsetX, scrollOffsetX, getMinScrollY() - 200,
                getMaxScrollOffsetY() + 200);
      } else {
        scroller
            .fling(scrollOffsetX, scrollOffsetY, -xThrust / 2, -yThrust / 2, getMinScrollX() - 200, getMaxScrollOffsetX() + 200, getMinScrollY() - 200,
                getMaxScrollOffsetY() + 200);
      }
      ViewCompat.postInvalidateOnAnimation(documentView);
      didFling = true;
    }

    return didFling;
  }

  @Override
  public final void setSmoothScrolling(boolean smooth) {
    // Re-centres horizontally only when the column fits the view width. smooth picks a 200
    // millisecond scroll over an immediate one.
    if (contentWidth <= viewWidth) {
      final int targetX = (viewWidth - (int) contentWidth) / 2;
      if (targetX != scrollOffsetX) {
        scroller.forceFinished(true);
        scroller.startScroll(scrollOffsetX, scrollOffsetY, targetX - scrollOffsetX, 0, smooth ? 200 : 0);
        ViewCompat.postInvalidateOnAnimation(documentView);
      }
    }
  }

  @Override
  public final boolean handleZoomGesture(float scaleFactor, float focusX, float focusY) {
    // Flags a pinch as in progress, which blocks fling, and stores the page and the page-space
    // focus point used by handleScaleGesture.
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
    // At a zoom limit the clamped scale matches the current one, so nothing is changed or re-laid.
    if (newScale != zoomScale) {
      float dscale = newScale / zoomScale;
      zoomScale = newScale;
      contentWidth *= dscale;
      // The pageSpacing gaps keep their size. For two pages, content 2240, pageSpacing 20 and dscale
      // 2 give 2220*2 + 20 = 4460.
      contentHeight = ((contentHeight - (documentView.getPageCount() - 1) * pageSpacing) * dscale) + ((documentView.getPageCount() - 1) * pageSpacing);

      focusCurrent.set(focusX, focusY);
      documentView.getPageMatrix(zoomPage, zoomMatrix, true);
      MatrixUtils.mapPointInverse(focusCurrent, zoomMatrix);
      // The focus point's drift in page coordinates, mapped back to a view length, becomes an
      // instant scroll that keeps the same page point under the fingers. The y value is negated.
      final int xOffset = (int) MatrixUtils.mapLength(focusCurrent.x - focusStart.x, zoomMatrix);
      final int yOffset = (int) -MatrixUtils.mapLength(focusCurrent.y - focusStart.y, zoomMatrix);
      scroller.forceFinished(true);
      scroller.startScroll(scrollOffsetX, scrollOffsetY, xOffset, yOffset, 0);

      final int documentChildCount = documentView.getChildCount();
      // Each attached page layout is measured and laid out at its size for the new zoom and marked
      // as not scaled, and the document view is invalidated.
      for (int i = 0; i < documentChildCount; i++) {
        final PageLayout pageLayout = documentView.getPageLayoutAt(i);
        layoutPageWithSize(pageLayout, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
        layoutPage(pageLayout);
        pageLayout.setScaled(false);
        ViewCompat.postInvalidateOnAnimation(documentView);
      }
    }

    return true;
  }

  @NonNull
  @Override
  public final RectF transformRect(@NonNull RectF rect) {
    final RectF transformedRect = new RectF(rect);

    float outLeft, outTop;
    final int scaledPageWidth = getScaledPageWidth(getCurrentPage());
    // A rect ending below the content moves up by the overshoot. Otherwise, a rect starting above
    // scrollOffsetY moves down to start there.
    if (contentHeight < transformedRect.bottom) {
      outTop = contentHeight - transformedRect.bottom;
    } else {
      outTop = -Math.min(transformedRect.top - scrollOffsetY, 0);
    }
    // A rect wider than the current scaled page is centred over it. Left 50, width 300 and page
    // width 200 give left -50 and right 250.
    if (scaledPageWidth < transformedRect.width()) {
      outLeft = -(transformedRect.left + (int) (transformedRect.width() - scaledPageWidth) / 2);
    } else {
      // Otherwise the rect shifts left just enough to bring its right edge inside the page, never
      // past left 0. Left 50, right 250 and page width 220 give a shift of 30.
      outLeft = -Math.min(transformedRect.left, Math.max(transformedRect.right - scaledPageWidth, 0));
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
      // zoom holds the base zoom level. The unzoomed horizontal span is contentWidth divided by
      // zoomScale, centred in the view, and the zoomed span starts at scrollOffsetX.
      if (zoomScale != zoom) {
        // Return to the base zoom level.
        final int minShownX = (viewWidth - (int) (contentWidth / zoomScale)) / 2;
        final int maxShownX = minShownX + (int) (contentWidth / zoomScale);
        final int zoomedMinShownX = scrollOffsetX;
        final int zoomedMaxShownX = zoomedMinShownX + (int) (contentWidth);
        final int minActionPointX = PageZoomAnimator.calculateFocalPoint(minShownX, maxShownX, zoomedMinShownX, zoomedMaxShownX);
        zoomAnimator.animateZoom(minActionPointX, y, zoomScale, zoom);
      } else {
        // Zoom in by a fixed factor around the tapped point.
        final float zoomInFactor = 2.5f;
        final float finalZoomLevel = zoomScale * zoomInFactor;

        // With scrollOffsetX 100 and zoomScale 1, the final level is 2.5 and the lower limit is
        // 100 * 2.5 / 1.5 = 166. x is clamped to the range 166 to viewWidth - 166, and the view
        // centre is used when that range is empty.
        final int minActionPointX = (int) (scrollOffsetX * (finalZoomLevel / (finalZoomLevel - 1f)));
        final int maxActionPointX = viewWidth - minActionPointX;
        final int actionPointX = minActionPointX < maxActionPointX ? MathUtils.clampInt(x, minActionPointX, maxActionPointX) : viewWidth / 2;
        zoomAnimator.animateZoom(actionPointX, y, zoomScale, finalZoomLevel);
      }
    }
    return true;
  }

  @Override
  public final int getMinScrollX() {
    // Content wider than the view may scroll left until its right edge meets the view's right
    // edge; otherwise the lower bound is 0.
    return Math.min(0, viewWidth - (int) contentWidth);
  }

  @Override
  public final int getMinScrollY() {
    // Taller content may scroll up until its bottom edge meets the view's bottom edge. Shorter
    // content is held at the centring offset.
    return (int) (contentHeight > viewHeight ? viewHeight - contentHeight : (viewHeight - contentHeight) / 2f);
  }
}
