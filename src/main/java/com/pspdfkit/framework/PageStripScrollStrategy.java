/*
 * Lays out and scrolls a single-axis strip of pages at one shared zoomScale. A linear Scroller
 * drives scrollOffsetX and scrollOffsetY. computeScroll copies its position into them, clamping
 * when required, and then lays out every child page again at getPageLeft/getPageTop. Zoom and rect
 * requests become focus rects in content coordinates, which go to PageZoomAnimator. After a pinch,
 * handleScaleEnd re-measures every page and snaps a scale near zoom back to it. The flags
 * animating and layoutPending are shared by stopScrolling, setTouchEnabled, handleScaleEnd and
 * computeScroll, and together they decide whether scrolling stays inside the subclass bounds.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View.MeasureSpec;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Base for single-axis page strips: one zoomScale applies to every page, and subclasses place
 * pages from scrollOffsetX/scrollOffsetY and supply the scroll bounds.
 */
public abstract class PageStripScrollStrategy extends PageLayoutController {

  /**
   * Added to every page's left edge, so it turns negative as content moves left.
   * getHorizontalScrollOffset returns its negation.
   */
  protected int scrollOffsetX;

  /**
   * The vertical counterpart of scrollOffsetX. getVerticalScrollOffset returns its negation, and
   * computeScroll clamps it between getMinScrollY() and getMaxScrollOffsetY() unless animating
   * allows it to run free.
   */
  protected int scrollOffsetY;

  /**
   * The last gesture focus point. handleScaleEnd reads it when the scale ends below zoom and
   * retries handleDoubleTap there after 50 ms.
   */
  protected float lastTouchX;

  protected float lastTouchY;

  protected boolean isScaling;

  /**
   * The one scale applied to every page. The scaled size getters, getPageScale, zoomToPage and the
   * zoom factors for focus rects are all derived from it.
   */
  protected float zoomScale = 1.0f;

  /**
   * Content size at the current zoomScale. baseWidth and baseHeight keep the unscaled values that
   * handleScaleEnd restores.
   */
  protected float contentWidth;

  protected float contentHeight;

  protected float baseWidth;

  protected float baseHeight;

  /**
   * The index of the page at the view center. computeScroll updates it only while zoomScale is at
   * least zoom, and both showPage and animateToRectOnPage measure from it.
   */
  protected int currentPage = 0;

  /**
   * Its current position becomes the offsets in computeScroll. scrollTo starts it and
   * stopScrolling finishes it early.
   */
  protected Scroller scroller;

  protected int zoomPage = 0;

  /**
   * Receives every rect and zoom request, built either from page coordinates shifted by the page
   * origin or from content coordinates.
   */
  protected PageZoomAnimator zoomAnimator;

  /**
   * handleScaleEnd sets this when the scale ends below zoom. While it is set and either zoomScale
   * is below zoom or no layout is pending, computeScroll leaves the offsets unclamped.
   */
  protected boolean animating = false;

  public PageStripScrollStrategy(@NonNull DocumentView documentView, int width, int height, float minZoom, float maxZoom, int spacing,
      boolean fitToPage) {
    super(documentView, width, height, minZoom, maxZoom, spacing, fitToPage);
    zoomAnimator = new PageZoomAnimator(documentView, this);
    // The LinearInterpolator moves a scrollTo at constant speed over its whole duration, with no
    // easing at either end.
    scroller = new Scroller(documentView.getContext(), new LinearInterpolator());
    zoomScale = 1.0f;
    if (currentPage == -1) {
      currentPage = 0;
    }
  }

  /**
   * Truncates toward zero: a page 600 wide at zoomScale 1.5 gives 900, and at 1.333 gives 799.
   */
  public final int getScaledPageWidth(@IntRange(from = 0) int pageIndex) {
    return (int) (pageSizes.get(pageIndex).width * zoomScale);
  }

  @Override
  public final int getPageHeight(@IntRange(from = 0) int pageIndex) {
    // Returns the page height scaled by zoomScale, truncated the same way as getScaledPageWidth.
    return (int) (pageSizes.get(pageIndex).height * zoomScale);
  }

  @Override
  public final int getCurrentPage() {
    return currentPage;
  }

  @Override
  public final void layoutPageWithSize(@NonNull PageLayout pageLayout, int widthMeasureSpec, int heightMeasureSpec) {
    final int pageIndex = pageLayout.getState().pageIndex;
    final int width = getScaledPageWidth(pageIndex);
    final int height = getPageHeight(pageIndex);
    // The incoming spec values are used as the mode, with the scaled size as the measured size.
    pageLayout.measure(MeasureSpec.makeMeasureSpec(width, widthMeasureSpec), MeasureSpec.makeMeasureSpec(height, heightMeasureSpec));
  }

  @Override
  public final void layoutPage(@NonNull PageLayout pageLayout) {
    final int pageIndex = pageLayout.getState().pageIndex;
    final int left = getPageLeft(pageIndex);
    final int top = getPageTop(pageIndex);
    // The right and bottom edges come from the same scaled size that layoutPageWithSize measures,
    // so bounds and measurement agree at any zoomScale.
    pageLayout.layout(left, top, left + getScaledPageWidth(pageIndex), top + getPageHeight(pageIndex));
  }

  @Override
  public final void showPage(@IntRange(from = 0) int pageIndex) {
    // Only pages within two of currentPage get true. For example, current page 5 gives true for
    // pages 3 to 7.
    setPageVisible(pageIndex, Math.abs(pageIndex - currentPage) <= 2);
  }

  @Override
  public final int getPageRotation(@IntRange(from = 0) int pageIndex) {
    return 0;
  }

  @Override
  public final int getPageWidth(@IntRange(from = 0) int pageIndex) {
    return 0;
  }

  @Override
  public final Size getPageSize(@IntRange(from = 0) int pageIndex) {
    // Returns the unscaled size. getScaledPageWidth and getPageHeight are the methods that apply
    // zoomScale.
    return pageSizes.get(pageIndex);
  }

  @Override
  public final float getPageScale(@IntRange(from = 0) int pageIndex) {
    return zoomScale;
  }

  /**
   * Stops any running scroll.
   *
   * @return always {@code true}.
   */
  @Override
  public final boolean stopScrolling() {
    isScaling = false;
    // With layoutPending set, computeScroll clamps the offsets unless zoomScale is below zoom, and
    // handleScaleEnd leaves animating unchanged.
    layoutPending = true;
    // Forcing the scroller finished makes its next computeScrollOffset return false, so
    // computeScroll leaves the offsets where they stopped.
    scroller.forceFinished(true);
    return true;
  }

  @Override
  public final void setTouchEnabled(boolean enabled) {
    // Disabling does nothing; only enabling resets the flags and relayouts.
    if (enabled) {
      animating = false;
      layoutPending = false;
      scheduleLayout();
    }
  }

  @Override
  public boolean handleDoubleTap(int x, int y) {
    // Offsets from the center of the view.
    final int centerOffsetX = x - viewWidth / 2;
    final int centerOffsetY = y - viewHeight / 2;
    // Finds the page under the tap, using coordinates relative to the view center.
    PageLayout pageLayout = documentView.getPageLayout(getPageIndexAt(centerOffsetX, centerOffsetY));
    if (pageLayout == null) {
      return false;
    }
    final int pageIndex = pageLayout.getState().pageIndex;
    // Rect taps act only at exactly the zoom level. Otherwise this returns false so the subclass
    // can zoom instead.
    if (zoomScale == zoom) {
      // Adding the document scroll turns the tap into content coordinates, and subtracting the
      // page origin makes it relative to that page.
      final RectF rectAt = pageLayout
          .getZoomRectAt(x + documentView.getScrollX() - getPageLeft(pageIndex), y + documentView.getScrollY() - getPageTop(pageIndex));
      if (rectAt != null) {
        scrollToRectOnPage(rectAt, pageIndex);
        return true;
      }
    }
    return false;
  }

  @Override
  public final boolean computeScroll() {
    // Copies the scroller position into the offsets. Returns true only when the scroller produced
    // a new position.
    boolean didScroll = false;
    // The document view is notified on every call, before the scroller is queried, whether or not
    // anything moves.
    documentView.onComputeScroll();
    if (scroller.computeScrollOffset()) {
      // The scroller runs unclamped while animating below zoom, or while animating with no layout
      // pending. Otherwise it is held between getMinScrollX()/getMinScrollY() and
      // getMaxScrollOffsetX()/getMaxScrollOffsetY().
      if (animating && (zoomScale < zoom || !layoutPending)) {
        scrollOffsetX = scroller.getCurrX();
        scrollOffsetY = scroller.getCurrY();
      } else {
        scrollOffsetX = MathUtils.clampInt(scroller.getCurrX(), getMinScrollX(), getMaxScrollOffsetX());
        scrollOffsetY = MathUtils.clampInt(scroller.getCurrY(), getMinScrollY(), getMaxScrollOffsetY());
      }

      // The page at the view center becomes current, but only when not zoomed out below zoom.
      final int newPage = getPageIndexAt(0, 0);
      if (newPage != currentPage && zoomScale >= zoom) {
        documentView.setCurrentPage(newPage);
        currentPage = newPage;
      }
      final int documentChildCount = documentView.getChildCount();
      // Every page position depends on the offsets, so all children are laid out again.
      for (int i = 0; i < documentChildCount; i++) {
        layoutPage(documentView.getPageLayoutAt(i));
      }
      didScroll = true;
    }
    return didScroll;
  }

  @Override
  public final void onLayoutSettled() {
    setSmoothScrolling(true);
  }

  @Override
  public final void handleScaleEnd(float zoomScale) {
    // Snaps a zoomScale within 0.1 of zoom back to zoom and restores the base content size. For
    // example, with zoom 2.0, a scale of 1.95 becomes 2.0.
    if (Math.abs(this.zoomScale - zoom) < 0.1) {
      this.zoomScale = zoom;
      this.contentWidth = baseWidth;
      this.contentHeight = baseHeight;
    }

    // Every child is remeasured at the final scale with EXACTLY, placed again, marked as scaled
    // and redrawn on the next animation frame.
    final int documentChildCount = documentView.getChildCount();
    for (int i = 0; i < documentChildCount; i++) {
      final PageLayout pageLayout = documentView.getPageLayoutAt(i);
      layoutPageWithSize(pageLayout, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
      layoutPage(pageLayout);
      pageLayout.setScaled(true);
      ViewCompat.postInvalidateOnAnimation(pageLayout);
    }

    // Below zoom, the last gesture focus is retried through handleDoubleTap after 50 ms.
    if (this.zoomScale < zoom) {
      // The Runnable reads lastTouchX and lastTouchY when it runs, not when it is posted.
      documentView.postDelayed(new Runnable() {
        @Override
        public void run() {
          handleDoubleTap((int) lastTouchX, (int) lastTouchY);
        }
      }, 50);
      // While this is set with zoomScale below zoom, computeScroll does not clamp, so the strip
      // can sit outside its usual bounds.
      animating = true;
    } else if (!layoutPending) {
      // At or above zoom, animating is cleared only when no layout is pending. After stopScrolling
      // it keeps its previous value.
      animating = false;
    }
  }

  @Override
  public final void zoomToPage(int x, int y, @IntRange(from = 0) int pageIndex, float factor, long animationDuration) {
    // The factor is relative to the current zoom: zoomScale 2 with factor 1.5 targets 3.
    scrollToPage(x, y, pageIndex, zoomScale * factor, animationDuration);
  }

  @Override
  public final void scrollToPage(int x, int y, @IntRange(from = 0) int pageIndex, float zoom, long animationDuration) {
    // Even with a start delay of 0 the work is posted, so it runs in a later message, not inside
    // this call.
    animateZoomToPage(x, y, pageIndex, zoom, animationDuration, 0);
  }

  @Override
  public final void animateZoomToPage(final int x, final int y, @IntRange(from = 0) final int pageIndex, final float animationZoom,
      final long animationDuration, long startDelay) {
    documentView.postDelayed(new Runnable() {
      @Override
      public void run() {
        PointF point = new PointF(x, y);
        // The point is mapped through the page's matrix before the focus rect is built around it.
        MatrixUtils.mapPoint(point, getPageMatrix(pageIndex, null));

        // The focus rect shrinks as the zoom grows. A view 1000 wide with zoomFactor 2 gives a
        // 500-wide rect centred on the point.
        final float zoomFactor = animationZoom / zoomScale;
        final int rectWidth = (int) (viewWidth / zoomFactor);
        final int rectHeight = (int) (viewHeight / zoomFactor);
        // The halves use integer division, so a rectWidth of 501 places each edge 250 from the
        // point, giving a 500-wide rect.
        RectF focusRect = new RectF(point.x - rectWidth / 2, point.y - rectHeight / 2, point.x + rectWidth / 2, point.y + rectHeight / 2);

        // Passing the page index lets scheduleRectScroll shift the rect by that page's origin.
        scheduleRectScroll(focusRect, pageIndex, animationDuration);
      }
    }, startDelay);
  }

  @Override
  public final void animateToRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long animationDuration) {
    RectF targetRect = new RectF();
    MatrixUtils.mapRect(rect, targetRect, getPageMatrix(pageIndex, null));
    scheduleRectScroll(targetRect, pageIndex, animationDuration);
  }

  @Override
  public final void scrollTo(int x, int y, int duration) {
    // The deltas move the given point to the view center. With x = 800 and viewWidth 1000, the x
    // delta is -300.
    scroller.startScroll(scrollOffsetX, scrollOffsetY, -x + viewWidth / 2, -y + viewHeight / 2, duration);
    // Only an invalidation is requested here; the scroller advances only when computeScroll runs
    // and reads it.
    ViewCompat.postInvalidateOnAnimation(documentView);
  }

  @Override
  public final void scheduleRectScroll(@NonNull RectF targetRect, @IntRange(from = 0) int pageIndex, long duration) {
    // A zero-width rect is ignored. Otherwise the rect is shifted from page coordinates into
    // content coordinates by the page origin.
    if (targetRect.width() != 0) {
      int left = getPageLeft(pageIndex);
      int top = getPageTop(pageIndex);
      // The viewing rect is the view's own size placed at the origin, regardless of the current
      // scroll.
      RectF viewingRect = new RectF(0, 0, viewWidth, viewHeight);
      // The shift is written into targetRect itself, so the caller's rect is changed.
      targetRect.left += left;
      targetRect.right += left;
      targetRect.top += top;
      targetRect.bottom += top;
      zoomAnimator.animateToRect(viewingRect, targetRect, zoomScale, duration);
    }
  }

  @Override
  public final void scrollToRect(@NonNull RectF targetRect) {
    if (targetRect.width() != 0) {
      // Same as scheduleRectScroll, but offset by the current scroll and applied with zero
      // duration.
      int left = scrollOffsetX;
      int top = scrollOffsetY;
      RectF viewingRect = new RectF(0, 0, viewWidth, viewHeight);
      targetRect.left += left;
      targetRect.right += left;
      targetRect.top += top;
      targetRect.bottom += top;
      zoomAnimator.animateToRect(viewingRect, targetRect, zoomScale, 0);
    }
  }

  @Override
  public final void scrollToRectOnPage(@NonNull RectF targetRect, @IntRange(from = 0) int pageIndex) {
    // The scale that makes the rect span the view width. At zoomScale 1, a view 1000 wide and a
    // rect 250 wide give 4.
    final float scale = zoomScale * viewWidth / targetRect.width();

    // Subtracting the document scroll from the page origin moves the rect edges from page
    // coordinates into view coordinates.
    final int xOffset = getPageLeft(pageIndex) - documentView.getScrollX();
    final int targetX = PageZoomAnimator.calculateFocalPoint((int) targetRect.left + xOffset, (int) targetRect.right + xOffset, 0, viewWidth);

    final int yOffset = getPageTop(pageIndex) - documentView.getScrollY();
    final int targetY = PageZoomAnimator.calculateFocalPoint((int) targetRect.top + yOffset, (int) targetRect.bottom + yOffset, 0, viewHeight);

    // Zooms from the current zoomScale to scale around the focal points within the view bounds.
    zoomAnimator.animateZoom(targetX, targetY, zoomScale, scale);
  }

  @Override
  public final boolean isFullyVisible() {
    return animating;
  }

  @Override
  public final void animateToRectOnPage(@NonNull RectF targetRect, @IntRange(from = 0) int pageIndex, long animationDuration, boolean force) {
    // The copy keeps the caller's targetRect unmapped; its center is still used for the zoom
    // below.
    RectF localRect = new RectF(targetRect);
    MatrixUtils.mapRect(localRect, getPageMatrix(pageIndex, null));

    final RectF viewportRect = getViewportRect();
    // The rect is shifted by the difference between the target page's origin and the current
    // page's origin.
    int currentPageLeft = getPageLeft(pageIndex) - getPageLeft(currentPage);
    int currentPageTop = getPageTop(pageIndex) - getPageTop(currentPage);
    localRect.left += currentPageLeft;
    localRect.right += currentPageLeft;
    localRect.top += currentPageTop;
    localRect.bottom += currentPageTop;
    // When the rect already fits in the viewport, nothing happens unless force is set.
    if (force || !viewportRect.contains(localRect)) {
      final float currentZoom = zoomScale;
      // The 0.9 factor leaves a 10% margin, and the outer min only ever zooms out. For example,
      // viewport 1000, rect 2000 and zoom 2 give 0.9.
      final float xScale = viewportRect.width() / localRect.width() * 0.9f;
      final float yScale = viewportRect.height() / localRect.height() * 0.9f;
      final float finalZoom = Math.min(currentZoom, Math.min(currentZoom * xScale, currentZoom * yScale));
      // The lower bound is the larger of getMinZoom() and getZoom(); the upper bound is
      // getMaxZoom().
      final float minZoom = Math.max(getMinZoom(), getZoom());
      // For example, a finalZoom of 0.9 with getMinZoom() 1 and getZoom() 1.5 is raised to 1.5.
      final float animationZoom = MathUtils.clampFloat(finalZoom, minZoom, getMaxZoom());
      // The center of the original, unmapped rect is passed in, with a 100 ms start delay before
      // animateZoomToPage maps it.
      animateZoomToPage((int) targetRect.centerX(), (int) targetRect.centerY(), pageIndex, animationZoom, animationDuration, 100);
    }
  }

  @NonNull
  @Override
  public final RectF getViewportRect() {
    RectF viewingRect = new RectF();
    // Viewport in content coordinates: document scroll minus the offsets, sized to the view.
    viewingRect.left = documentView.getScrollX() - scrollOffsetX;
    viewingRect.top = documentView.getScrollY() - scrollOffsetY;
    viewingRect.right = viewingRect.left + viewWidth;
    viewingRect.bottom = viewingRect.top + viewHeight;
    return viewingRect;
  }

  @Override
  public final int getHorizontalScrollRange() {
    // For example, viewWidth 1000 and getMinScrollX() -640 give 1640.
    return -getMinScrollX() + viewWidth;
  }

  @Override
  public final int getVerticalScrollRange() {
    // The vertical counterpart: a viewHeight of 2000 and getMinScrollY() of -5000 give 7000.
    return -getMinScrollY() + viewHeight;
  }

  @Override
  public final int getHorizontalScrollOffset() {
    return -scrollOffsetX;
  }

  @Override
  public final int getVerticalScrollOffset() {
    return -scrollOffsetY;
  }

  /**
   * The most negative horizontal offset. computeScroll clamps to it, and the horizontal scroll
   * range grows with its magnitude.
   */
  protected abstract int getMinScrollX();

  /**
   * The most negative vertical offset, used for the same clamping and range as getMinScrollX.
   */
  protected abstract int getMinScrollY();
}
