/*
 * Drives scrolling and zooming for layouts that show one page pair at a live zoom while every
 * other page stays at the default zoom. Two scrollers work together: overScroller moves the
 * document view's scroll position between pairs, and scroller moves pageOffsetX/pageOffsetY, the
 * current pair's position inside the view. computeScroll advances whichever one is active, clamps
 * the result, lays out the current pair again and switches currentPage once another pair sits
 * exactly in place. A pinch runs through handleZoomGesture, then repeated handleScaleGesture
 * calls, then handleScaleEnd. setCurrentPage resets zoom and offsets whenever the visible pair
 * changes.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import static com.pspdfkit.framework.DualPageLayout.PageType.LEFT;
import static com.pspdfkit.framework.DualPageLayout.PageType.RIGHT;

/**
 * Base scroll strategy for continuous flow of pages.
 */
abstract class ScrollStrategy extends DualPageLayout {

  /**
   * Pinch focus in page coordinates at gesture start, compared with currentPoint on each scale
   * step; matrix is a reused scratch page matrix.
   */
  private final PointF startPoint = new PointF();
  private final PointF currentPoint = new PointF();
  private final Matrix matrix = new Matrix();

  /**
   * Animates the document view's scroll position; computeScroll clamps it to between 0 and the max
   * scroll offsets.
   */
  OverScroller overScroller;
  /**
   * Animates pageOffsetX/pageOffsetY, not the view's scroll position.
   */
  Scroller scroller;
  private PageZoomAnimator zoomAnimator;

  /** The currently visible page position. */
  protected int currentPage = 0;

  /** Local view zoom. */
  float zoom = getZoom();

  /** Page offsets. */
  int pageOffsetX, pageOffsetY;

  /**
   * True when the document scroll sits exactly on the current page's left/top; it gates double tap
   * and pair panning.
   */
  boolean pageScrollable = true;

  /**
   * True while a pinch is accepted or, after touch ends, while the zoom animator runs; offsets
   * then follow scroller unclamped and currentPage is not recomputed.
   */
  private boolean zooming = false;
  /**
   * Requests one currentPage recomputation in computeScroll even after layoutPending was cleared.
   */
  private boolean needsLayoutUpdate = false;
  /**
   * Document scroll captured at the last stopScrolling; subclasses use it as the gesture's start.
   */
  int scrollStartX, scrollStartY;
  /**
   * Set when a pinch starts and cleared by the next stopScrolling.
   */
  boolean scaling;

  ScrollStrategy(@NonNull DocumentView view, int viewWidth, int viewHeight, float minZoom,
                 float maxZoom, int gap, boolean fitToPage, boolean startsOnRight,
                 boolean useGapWidth) {
    super(view, viewWidth, viewHeight, minZoom, maxZoom, gap, fitToPage, startsOnRight,
          useGapWidth);

    final Context context = view.getContext();
    overScroller = new OverScroller(context, new LinearInterpolator());
    scroller = new Scroller(context, new LinearInterpolator());
    zoomAnimator = new PageZoomAnimator(view, this);

    // Centers the starting pair horizontally at zoom 1: a LEFT page uses its pair width plus the
    // gap, any other page its own width. Example: view 1000, pair 900, gap 20 gives (1000 - 900 -
    // 20) / 2 = 40.
    switch (getPageType(currentPage)) {
      case LEFT:
        pageOffsetX = (int) Math.max((viewWidth - (getPairWidth(currentPage) * 1.f) - gapWidth) / 2f, 0f);
        break;
      default:
        pageOffsetX = Math.max((viewWidth - getPageWidth(currentPage)) / 2, 0);
        break;
    }
    int pairHeight = (int) (getPairHeight(currentPage) * 1.f);
    // Centers the pair vertically when it fits, then centers the page inside the pair; for
    // example, view 1000, pair 800 and page 600 give 100 + 100 = 200.
    pageOffsetY = Math.max(0, (viewHeight - pairHeight) / 2) + (pairHeight - getPageHeight(currentPage)) / 2;
  }

  //region Viewport size

  public int getPageWidth(@IntRange(from = 0) int page) {
    float pageWidth = pageSizes.get(page).width;
    // Only the current page and its facing page use the live zoom; all others use the default zoom.
    return (int) (pageWidth * (isVisiblePage(page) ? zoom : getZoom()));
  }

  @Override
  public int getPageHeight(@IntRange(from = 0) int page) {
    float pageHeight = pageSizes.get(page).height;
    return (int) (pageHeight * (isVisiblePage(page) ? zoom : getZoom()));
  }

  @Override
  public int getCurrentPage() {
    return currentPage;
  }

  //endregion

  //region Layout

  @Override
  public void layoutPageWithSize(@NonNull PageLayout page, int widthMeasureSpec, int heightMeasureSpec) {
    int pageIndex = page.getState().pageIndex;
    int width = getPageWidth(pageIndex);
    int height = getPageHeight(pageIndex);
    // The two spec arguments act as measure modes (callers pass EXACTLY) and are paired with the
    // zoom-dependent size.
    page.measure(View.MeasureSpec.makeMeasureSpec(width, widthMeasureSpec),
                 View.MeasureSpec.makeMeasureSpec(height, heightMeasureSpec));
  }

  @Override
  public void layoutPage(@NonNull PageLayout page) {
    int pageIndex = page.getState().pageIndex;
    int left = getPageX(pageIndex);
    int top = getPageY(pageIndex);
    page.layout(left, top, left + getPageWidth(pageIndex), top + getPageHeight(pageIndex));
  }

  @Override
  public void showPage(@IntRange(from = 0) final int toPage) {
    // Animates only for jumps of up to four pages: going from page 3 to 7 animates, while 3 to 8
    // jumps instantly.
    setPageVisible(toPage, Math.abs(toPage - currentPage) <= 4);
  }

  @Override
  public void setPageVisible(@IntRange(from = 0) final int toPage, boolean animate) {
    // setCurrentPage runs first, so the target pair already has the default zoom and centered
    // offsets before the scroll check.
    setCurrentPage(toPage);
    int targetPage = getLeadingPage(toPage);
    // If the document already sits on the target's offsets, only the pair is re-centered;
    // otherwise overScroller moves from its last position to those offsets, clamped to the scroll
    // range.
    if (scrollToPageOffset(targetPage, false, true)) {
      // Center page in the view.
      centerPage(true, true);
    } else {
      int startX = overScroller.getCurrX(), startY = overScroller.getCurrY();
      int targetOffsetX = MathUtils.clampInt(getPageLeft(targetPage), 0, getMaxScrollOffsetX());
      int targetOffsetY = MathUtils.clampInt(getPageTop(targetPage), 0, getMaxScrollOffsetY());
      overScroller.startScroll(startX, startY, targetOffsetX - startX, targetOffsetY - startY,
                               animate ? 200 : 0);
      ViewCompat.postInvalidateOnAnimation(documentView);
    }
  }

  public int getPageX(@IntRange(from = 0) int page) {
    final boolean visible = isVisiblePage(page);
    int pageOffset;
    switch (getPageType(page)) {
      case LEFT:
        if (visible) {
          pageOffset = pageOffsetX;
        } else {
          // Pages outside the visible pair are centered at the default zoom, ignoring pageOffsetX.
          pageOffset = (int) Math.max((viewWidth - getPairWidth(page) * getZoom() - gapWidth) / 2f, 0f);
        }
        break;
      case RIGHT:
        // A right page's in-view x is its left page's in-view x plus that page's width plus the
        // gap; for example, left at 40, width 450 and gap 20 give 510, before its own document
        // left is added.
        pageOffset = getPageX(page - 1) - getPageLeft(page - 1) + getPageWidth(page - 1) + gapWidth;
        break;
      default:
        if (visible) {
          pageOffset = pageOffsetX;
        } else {
          pageOffset = Math.max((viewWidth - getPageWidth(page)) / 2, 0);
        }
        break;
    }
    return pageOffset + getPageLeft(page);
  }

  public int getPageY(@IntRange(from = 0) int page) {
    final float zoom = isVisiblePage(page) ? this.zoom : getZoom();
    final int pageHeight = getPageHeight(page);
    final int pairHeight = (int) (getPairHeight(page) * zoom);
    // Centers the page vertically within its pair; for example, pair 900 and page 700 give 100.
    final int pageOffset = (pairHeight - pageHeight) / 2;

    if (isVisiblePage(page)) {
      return pageOffset + pageOffsetY + getPageTop(page);
    } else {
      // Pages outside the visible pair ignore pageOffsetY: they are centered in the view when
      // their pair is shorter than it, and top-aligned otherwise.
      return pageOffset + Math.max(0, (viewHeight - pairHeight) / 2) + getPageTop(page);
    }
  }

  /** Pages are laid out unrotated. */
  @Override
  public int getPageRotation(@IntRange(from = 0) int page) {
    return 0;
  }

  @Override
  public Size getPageSize(@IntRange(from = 0) int page) {
    return pageSizes.get(page);
  }

  @Override
  public float getPageScale(@IntRange(from = 0) int page) {
    return isVisiblePage(page) ? zoom : getZoom();
  }

  //endregion

  //region Touch interaction

  @Override
  public boolean stopScrolling() {
    // Marks a layout as pending, so the next computeScroll recomputes currentPage from the offsets
    // unless a zoom is running without needsLayoutUpdate.
    scaling = false;
    layoutPending = true;
    // Cancel scroller animation on touch.
    overScroller.forceFinished(true);
    // Reset scroll start.
    scrollStartX = documentView.getScrollX();
    scrollStartY = documentView.getScrollY();
    return true;
  }

  @Override
  public void setTouchEnabled(boolean idle) {
    if (idle) {
      // zooming stays true while a zoom animation is still running; needsLayoutUpdate lets
      // computeScroll recompute currentPage once zooming is false and no offset animation runs.
      zooming = !zoomAnimator.isFinished();
      layoutPending = false;
      needsLayoutUpdate = true;
      scheduleLayout();
    }
  }

  @Override
  public boolean handleDoubleTap(int touchX, int touchY) {
    boolean handledTap = false;
    if (pageScrollable) {
      layoutPending = false;
      // Smart zoom.
      float targetZoom;
      int pageLeft, pageTop, pageRight, pageBottom;
      final int facingPage = getFacingPage(currentPage);
      // At the default zoom, the tapped page and then its facing page may supply their own zoom
      // rect, which takes precedence over the generic zoom below.
      if (zoom == getZoom()) {
        if (onDoubleTapAt(currentPage, touchX, touchY)) {
          return true;
        }
        if (facingPage != -1) {
          if (onDoubleTapAt(facingPage, touchX, touchY)) {
            return true;
          }
        }
      }
      // When zoomed, a tap returns to the default zoom. The focus maps the pair's centered position
      // onto its current one.
      if (zoom != getZoom()) {
        targetZoom = getZoom();
        //  Get min and max positions of the current page.
        final float gap = isSinglePage(currentPage) ? 0 : gapWidth;
        float pageWidth = getPairWidth(currentPage) + gap;
        float pageHeight = getPairHeight(currentPage);
        int left = pageOffsetX;
        int top = pageOffsetY;
        float paddingX = (viewWidth - pageWidth) / 2;
        float paddingY = (viewHeight - pageHeight) / 2;
        pageLeft = PageZoomAnimator.calculateFocalPoint((int) paddingX, (int) (paddingX + pageWidth), left, (int) (left + pageWidth * zoom));
        pageTop = PageZoomAnimator.calculateFocalPoint((int) paddingY, (int) (paddingY + pageHeight), top, (int) (top + pageHeight * zoom));

        // centerPage does not center a pair taller than the view vertically, so the tap's y serves
        // as the vertical focus.
        if (pageHeight > viewHeight) {
          pageTop = touchY;
        }
      } else {
        // Zooming in always targets 2.5 times the current zoom.
        targetZoom = zoom * 2.5f;
        // Focus bound from the offset, o * t / (t - 1): offset 60 with t = 2.5 gives 100, so the
        // touch x is clamped to between 100 and viewWidth - 100; if that range is empty, the view
        // center is used.
        pageLeft = (int) (pageOffsetX * (targetZoom / (targetZoom - 1f)));
        pageRight = viewWidth - pageLeft;
        if (pageLeft < pageRight) {
          pageLeft = MathUtils.clampInt(touchX, pageLeft, pageRight);
          pageRight = pageLeft;
        } else {
          pageLeft = viewWidth / 2;
          pageRight = pageLeft;
        }

        // Same bound and clamping on the vertical axis.
        pageTop = (int) (pageOffsetY * (targetZoom / (targetZoom - 1f)));
        pageBottom = viewHeight - pageTop;
        if (pageTop < pageBottom) {
          pageTop = MathUtils.clampInt(touchY, pageTop, pageBottom);
          pageBottom = pageTop;
        } else {
          pageTop = viewHeight / 2;
          pageBottom = pageTop;
        }
      }
      zoomAnimator.animateZoom(pageLeft, pageTop, zoom, targetZoom);
      handledTap = true;
    }
    return handledTap;
  }

  @Override
  public boolean computeScroll() {
    boolean scrollComplete = true;
    boolean scrollHandled = false;

    // Set correct current document layout.
    if ((!zooming || needsLayoutUpdate) && layoutPending) {
      // Recomputing currentPage first means the rest of this step works on the pair nearest the
      // current offsets.
      needsLayoutUpdate = false;
      currentPage = getNearestPage();
    }

    // First check scroller position, continuous scroller is favored.
    if (overScroller.computeScrollOffset()) {
      int scrollX = overScroller.getCurrX();
      int scrollY = overScroller.getCurrY();
      scrollX = MathUtils.clampInt(scrollX, 0, getMaxScrollOffsetX());
      scrollY = MathUtils.clampInt(scrollY, 0, getMaxScrollOffsetY());
      documentView.scrollTo(scrollX, scrollY);
      // While overScroller runs only the document scroll moves, and the reported page follows the
      // view's center.
      documentView.setCurrentPage(getPageIndexAt(scrollX, scrollY));
      scrollComplete = false;
    } else {
      // With no document scroll running, check whether the document sits exactly on the leading
      // page under the view.
      int leadingPage = getPageIndexAt(documentView.getScrollX(), documentView.getScrollY());
      int facingPage = getFacingPage(leadingPage);
      boolean wasVisibleDragged = currentPage == leadingPage;
      boolean wasFacingDragged = currentPage == facingPage && facingPage != -1;
      // Passing false for scroll only checks; no scroll starts.
      pageScrollable = scrollToPageOffset(leadingPage, false, true);
      // Switch the current page once another page has been scrolled into place.
      if (pageScrollable && !wasVisibleDragged && !wasFacingDragged) {
        setCurrentPage(leadingPage);
        documentView.updateVisiblePages();
        scrollHandled = false;
        scrollComplete = true;
        ViewCompat.postInvalidateOnAnimation(documentView);
      } else {
        // Offsets advance from scroller only while the document sits exactly on the page.
        documentView.updateVisiblePages();
        // Outside a zoom, in-pair offsets are clamped to the min/max page offsets. While zooming
        // they follow the scroller unclamped.
        if (scroller.computeScrollOffset() && pageScrollable) {
          if (!zooming) {
            int scrollX = MathUtils.clampInt(scroller.getCurrX(), getMinPageOffsetX(), getMaxPageOffsetX());
            int scrollY = MathUtils.clampInt(scroller.getCurrY(), getMinPageOffsetY(), getMaxPageOffsetY());
            pageOffsetX = scrollX;
            pageOffsetY = scrollY;
          } else {
            pageOffsetX = scroller.getCurrX();
            pageOffsetY = scroller.getCurrY();
          }
          // Re-layout page content.
          final PageLayout pageLayout = documentView.getPageLayout(currentPage);
          // Both pages of the pair are laid out again because getPageX/getPageY read the new
          // offsets.
          if (pageLayout != null) {
            layoutPage(pageLayout);
          }
          final PageLayout facingPageLayout = documentView.getPageLayout(getFacingPage(currentPage));
          if (facingPageLayout != null) {
            layoutPage(facingPageLayout);
          }
          scrollHandled = true;
        } else if ((!zooming && needsLayoutUpdate)) {
          // A layout requested during a zoom is applied here once zooming is false and no offset
          // animation runs.
          needsLayoutUpdate = false;
          currentPage = getNearestPage();
        }
      }
    }

    // True when overScroller is still running or the offsets moved during this step.
    return scrollHandled || !scrollComplete;
  }

  @Override
  public void onLayoutSettled() {
    setSmoothScrolling(true);
  }

  @Override
  public void setSmoothScrolling(boolean animate) {
    // computeScroll advances one step and reports whether motion continues; centerPage with
    // animate false only checks centering.
    boolean isScrolling = computeScroll();
    boolean layoutUpdateNeeded = !centerPage(false, true);
    // Keep scrolling while the page is centered.
    if (isScrolling && !layoutUpdateNeeded) {
      return;
    }
    // Snap to the page under the scroll position and center it.
    if (!zooming && !layoutPending) {
      int targetPage = getPageIndexAt(documentView.getScrollX(), documentView.getScrollY());
      pageScrollable = scrollToPageOffset(targetPage, true, animate);
      // zooming is false here, so centerPage animates.
      centerPage(!zooming, animate);
    }
  }

  @Override
  public boolean handleZoomGesture(float scale, float focusX, float focusY) {
    scaling = true;
    // Pinching is accepted only when the document sits exactly on the current page. zooming takes
    // the same value, so offsets stay unclamped while pinching.
    zooming = scrollToPageOffset(currentPage, false, true);
    startPoint.set(focusX, focusY);
    // startPoint becomes the focus in page coordinates through the inverse page matrix, so each
    // scale step can measure how far that page point drifted.
    documentView.getPageMatrix(currentPage, matrix, true);
    MatrixUtils.mapPointInverse(startPoint, matrix);
    return zooming;
  }

  @Override
  public boolean handleScaleGesture(float scale, float x, float y) {
    float previousZoom = zoom;
    // Zoom is clamped between minZoom and maxZoom. An unchanged zoom skips all work.
    float clampedZoom = MathUtils.clampFloat(previousZoom * scale, minZoom, maxZoom);
    if (clampedZoom != previousZoom) {
      zoom = clampedZoom;
      // The new focus is mapped into page coordinates with the matrix at the new zoom; its
      // distance from startPoint, converted to screen length, is the pan applied to the offsets.
      currentPoint.set(x, y);
      documentView.getPageMatrix(currentPage, matrix, true);
      MatrixUtils.mapPointInverse(currentPoint, matrix);
      int scrollByX = (int) MatrixUtils.mapLength(currentPoint.x - startPoint.x, matrix);
      int scrollByY = (int) -MatrixUtils.mapLength(currentPoint.y - startPoint.y, matrix);
      PageLayout pageLayout = documentView.getPageLayout(currentPage);
      if (pageLayout != null) {
        layoutPageWithSize(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        layoutPage(pageLayout);
        // Rendering stays off while pinching; handleScaleEnd turns it back on.
        pageLayout.setRenderingEnabled(false);
        ViewCompat.postInvalidateOnAnimation(documentView);
      }
      PageLayout facingPage = documentView.getPageLayout(getFacingPage(currentPage));
      if (facingPage != null) {
        layoutPageWithSize(facingPage, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        layoutPage(facingPage);
        facingPage.setRenderingEnabled(false);
        ViewCompat.postInvalidateOnAnimation(documentView);
      }
      // Duration 0 applies the pan on the next computeScroll, where offsets stay unclamped while
      // zooming is set.
      scroller.startScroll(pageOffsetX, pageOffsetY, scrollByX, scrollByY, 0);
    }
    return true;
  }

  @Override
  public void handleScaleEnd(float zoomScale) {
    zooming = false;
    PageLayout pageLayout = documentView.getPageLayout(currentPage);
    if (pageLayout != null) {
      pageLayout.setRenderingEnabled(true);
    }
    PageLayout facingPage = documentView.getPageLayout(getFacingPage(currentPage));
    if (facingPage != null) {
      facingPage.setRenderingEnabled(true);
    }
    // Lets the scheduled layout recompute currentPage now that zooming is false.
    needsLayoutUpdate = true;
    scheduleLayout();
  }

  //endregion

  //region Page zoom

  @Override
  public void zoomToPage(int x, int y, @IntRange(from = 0) int page, float zoom, long duration) {
    // The zoom argument is a factor of the current zoom: 1.5 at zoom 2 targets 3.
    scrollToPage(x, y, page, this.zoom * zoom, duration);
  }

  @Override
  public final void animateZoomToPage(final int screenX, final int screenY,
                                     @IntRange(from = 0) final int targetPage, final float targetZoom,
                                     final long duration, final long delayMS) {
    final long delay;
    // A page outside the visible pair is first jumped to without animation, and the zoom then runs
    // after delayMS.
    if (!isVisiblePage(targetPage)) {
      setPageVisible(targetPage, false);
      delay = delayMS;
    } else {
      delay = 0;
    }
    documentView.postDelayed(new Runnable() {
      @Override
      public void run() {
        PointF pagePosition = new PointF(screenX, screenY);
        MatrixUtils.mapPoint(pagePosition, getPageMatrix(targetPage, null));

        // Build a rect of the visible size at the target zoom around the point.
        float z = targetZoom / zoom;
        // Example: view 1000x1500, zoom 1 and target 2 give z = 2 and a 500x750 rect.
        int pageWidth = (int) (viewWidth / z);
        int pageHeight = (int) (viewHeight / z);
        RectF rect = new RectF(pagePosition.x - pageWidth / 2, pagePosition.y - pageHeight / 2,
                               pagePosition.x + pageWidth / 2, pagePosition.y + pageHeight / 2);
        scheduleRectScroll(rect, targetPage, duration);
      }
    }, delay);
  }

  @Override
  public void animateToRect(@NonNull final RectF rect, @IntRange(from = 0) final int page, final long duration) {
    final long delay;
    final int facingPage = getFacingPage(currentPage);
    if (currentPage != page && page != facingPage) {
      setPageVisible(page, false);
      // Fixed 500 ms wait after switching pages before the rect animation starts.
      delay = 500;
    } else {
      delay = 0;
    }
    documentView.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Convert the rect with the page matrix.
        RectF fromRect = new RectF();
        MatrixUtils.mapRectInverse(rect, fromRect, getPageMatrix(page, null));
        scheduleRectScroll(fromRect, page, duration);
      }
    }, delay);
  }

  @Override
  public void scrollTo(int documentX, int documentY, int duration) {
    // Shifts the offsets by the given point's distance to the view center, starting from the
    // current offsets.
    scroller.startScroll(pageOffsetX, pageOffsetY, -documentX + viewWidth / 2, -documentY + viewHeight / 2, duration);
    ViewCompat.postInvalidateOnAnimation(documentView);
  }

  @Override
  public final void scheduleRectScroll(@NonNull RectF rect, @IntRange(from = 0) int page, long duration) {
    scrollRectIntoView(rect, page, duration, true);
  }

  @Override
  public final void scrollToRect(@NonNull RectF rect) {
    scrollRectIntoView(rect, currentPage, 0, false);
  }

  @Override
  public final void scrollToRectOnPage(@NonNull RectF rect, @IntRange(from = 0) int page) {
    // For a right page the gap is removed from the x offset here and added back below, scaled by
    // endZoom.
    final int dx = getPageType(page) == PageType.RIGHT ? gapWidth : 0;
    final int offsetX = getPageX(page) - getPageLeft(page) - dx;
    final int offsetY = getPageY(page) - getPageTop(page);
    float x = PageZoomAnimator.calculateFocalPoint(offsetX + (int) rect.left, offsetX + (int) rect.right, 0, viewWidth);
    int y = PageZoomAnimator.calculateFocalPoint(offsetY + (int) rect.top, offsetY + (int) rect.bottom, 0, viewHeight);

    // endZoom makes the rect's width fill the view: view 1000, zoom 1 and a rect 250 wide give 4.
    float endZoom = viewWidth * zoom / rect.width();
    // Shift by the gap when zooming into a right page.
    if (dx > 0) {
      x += gapWidth / endZoom;
    }

    zoomAnimator.animateZoom(x, y, zoom, endZoom);
  }

  @Override
  public boolean isFullyVisible() {
    return zooming;
  }

  @Override
  public void animateToRectOnPage(@NonNull RectF rect, @IntRange(from = 0) int page, long duration, boolean force) {
    RectF pageRect = new RectF(rect);
    MatrixUtils.mapRect(pageRect, getPageMatrix(page, null));
    RectF visibleRect = getPageRect(page);
    // Only zoom when forced or when the rect is not fully visible.
    if (force || !isVisiblePage(page) || !visibleRect.contains(pageRect)) {
      // The target is 90% of the zoom that fits the rect in the visible page rect, never above the
      // current page scale, then clamped between max(minZoom, default zoom) and maxZoom. So this
      // keeps or lowers the zoom, unless that floor raises it.
      float scaleX = visibleRect.width() / pageRect.width() * 0.9f;
      float scaleY = visibleRect.height() / pageRect.height() * 0.9f;
      float pageZoom = getPageScale(page);
      float targetZoom = MathUtils.clampFloat(Math.min(pageZoom, Math.min(scaleX * pageZoom, scaleY * pageZoom)),
                                              Math.max(getMinZoom(), getZoom()), getMaxZoom());
      animateZoomToPage((int) rect.centerX(), (int) rect.centerY(), page, targetZoom, duration, 100);
    }
  }

  @Override
  @NonNull
  public RectF transformRect(@NonNull RectF rect) {
    RectF result = new RectF(rect);
    int page = getCurrentPage();
    int pairHeight = (int) (getPairHeight(page) * zoom);
    int pairWidth = (int) (getPairWidth(page) * zoom);
    // If the pair is shorter than the rect, the rect is shifted so the pair sits centered in it;
    // otherwise it moves up only far enough to bring its bottom inside the pair, never past top 0.
    // Example: top 300, bottom 1300 and pair 1200 shift it by -100.
    float dy;
    if (pairHeight < rect.height()) {
      dy = -(result.top + (int) (rect.height() - pairHeight) / 2);
    } else {
      dy = -Math.min(result.top, Math.max(rect.bottom - pairHeight, 0f));
    }
    float dx;
    if (pairWidth < rect.width()) {
      dx = -(result.left + (int) (rect.width() - pairWidth) / 2);
    } else {
      dx = -Math.min(result.left, Math.max(rect.right - pairWidth, 0f));
    }
    result.top += dy;
    result.bottom += dy;
    result.left += dx;
    result.right += dx;
    return result;
  }

  @Override
  public void restoreViewportState(@NonNull final ViewportState state) {
    // The posted task clears cachedState only if no newer restore has replaced it.
    cachedState = state;
    setPageVisible(state.page, false);
    documentView.post(new Runnable() {
      @Override
      public void run() {
        if (cachedState == state) {
          cachedState = null;
        }
        // Zoom is restored by scrolling to a rect of the view size divided by the saved zoom,
        // centered on the saved visible rect's center mapped through the page matrix.
        if (state.zoom != getZoom()) {
          PointF center = ColorFilterUtils.getCenter(state.visibleRect);
          MatrixUtils.mapPoint(center, getPageMatrix(state.page, null));
          int width = (int) (viewWidth / state.zoom);
          int height = (int) (viewHeight / state.zoom);
          RectF rect = new RectF(center.x - width / 2, center.y - height / 2,
                                 center.x + width / 2, center.y + height / 2);
          scrollToRect(transformRect(rect));
        }
      }
    });
  }

  //endregion

  //region Helpers

  /**
   * Checks if given page is the current page or its facing page.
   */
  private boolean isVisiblePage(@IntRange(from = 0) int page) {
    return page == currentPage || page == getFacingPage(currentPage);
  }

  private boolean onDoubleTapAt(int pageIndex, int touchX, int touchY) {
    PageLayout targetPage = documentView.getPageLayout(pageIndex);
    if (targetPage != null) {
      // Converts the tap to page-local coordinates: document scroll plus touch position minus the
      // page's position.
      int offsetX = documentView.getScrollX() + touchX - getPageX(pageIndex);
      int offsetY = documentView.getScrollY() + touchY - getPageY(pageIndex);
      RectF rect = targetPage.getZoomRectAt(offsetX, offsetY);
      if (rect != null) {
        scrollToRectOnPage(rect, pageIndex);
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true only when the document scroll equals the page's left/top exactly; with scroll
   * set, it also starts an overScroller move there, taking 200 ms or none.
   */
  private boolean scrollToPageOffset(@IntRange(from = 0) int page, boolean scroll, boolean animate) {
    int dx = getPageLeft(page) - documentView.getScrollX();
    int dy = getPageTop(page) - documentView.getScrollY();
    boolean scrolledToPage;
    if (dx != 0 || dy != 0) {
      scrolledToPage = false;
      if (scroll) {
        overScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), dx, dy, animate ? 200 : 0);
        ViewCompat.postInvalidateOnAnimation(documentView);
      }
    } else {
      scrolledToPage = true;
    }
    return scrolledToPage;
  }

  /**
   * Checks centering only; animate is false, so no animation starts.
   */
  final boolean isPageCentered() {
    return centerPage(false, true);
  }

  /**
   * Centers the current page in the view. Returns true if it is already centered.
   */
  private boolean centerPage(boolean animate, boolean smoothAnimation) {
    boolean centered = false;
    int startX = pageOffsetX;
    int startY = pageOffsetY;
    int endX = startX, endY = startY;

    // Each axis is centered only when the scaled pair fits; a larger axis keeps its current offset
    // and counts as centered.
    int gap = (isSinglePage(currentPage) ? 0 : gapWidth);
    final int pairWidth = (int) (getPairWidth(currentPage) * zoom) + gap;
    final int pairHeight = (int) (getPairHeight(currentPage) * zoom);
    if (pairWidth <= viewWidth) {
      endX = (viewWidth - pairWidth) / 2;
    }
    if (pairHeight <= viewHeight) {
      endY = (viewHeight - pairHeight) / 2;
    }
    // Zoomed out below the default zoom - reset the zoom first.
    if (zoom + 0.01f < getZoom()) {
      // More than 0.01 below the default zoom the pair is never reported centered; when animating,
      // and if pageScrollable, a double tap at the view center zooms back to the default because
      // zoom differs from it.
      if (animate) {
        handleDoubleTap(viewWidth / 2, viewHeight / 2);
      }
    } else if (startX != endX || startY != endY) {
      if (animate) {
        scroller.startScroll(startX, startY, endX - startX, endY - startY, smoothAnimation ? 200 : 0);
        ViewCompat.postInvalidateOnAnimation(documentView);
      }
    } else {
      // Nothing to center.
      centered = true;
    }
    return centered;
  }

  //endregion

  //region Scroll helpers

  final int getMinPageOffsetX() {
    // Allowed X offset range: a pair wider than the view pans from view minus pair up to 0, and a
    // narrower one from 0 up to view minus pair; for example, view 1000 and pair 1600 give -600 to
    // 0.
    return (int) Math.min(viewWidth - getPairWidth(currentPage) * zoom - (isSinglePage(currentPage) ? 0 : gapWidth), 0);
  }

  final int getMaxPageOffsetX() {
    return (int) Math.max(viewWidth - getPairWidth(currentPage) * zoom - (isSinglePage(currentPage) ? 0 : gapWidth), 0);
  }

  /**
   * Same range rule on the vertical axis, without the gap.
   */
  final int getMinPageOffsetY() {
    return (int) Math.min(viewHeight - getPairHeight(currentPage) * zoom, 0);
  }

  final int getMaxPageOffsetY() {
    return (int) Math.max(viewHeight - getPairHeight(currentPage) * zoom, 0);
  }

  final void setCurrentPage(@IntRange(from = 0) final int targetPage) {
    // Moving within the visible pair keeps zoom and offsets. A new pair is reset to the default zoom
    // and its centered position. The offsets are computed before currentPage changes, so
    // getPageX/Y take the default-zoom branch for it.
    boolean pageChanged = !isVisiblePage(targetPage);
    if (pageChanged) {
      zoom = getZoom();
      int leadingPage = getLeadingPage(targetPage);
      int dominantPage = getDominantPage(targetPage);
      pageOffsetX = getPageX(leadingPage) - getPageLeft(leadingPage);
      pageOffsetY = getPageY(dominantPage) - getPageTop(dominantPage);
    }

    final int previousPage = currentPage;
    currentPage = targetPage;
    // The previous pair is no longer visible, so it is re-measured and re-laid out at the default zoom.
    if (pageChanged) {
      // Re-layout current pages.
      PageLayout pageLayout = documentView.getPageLayout(previousPage);
      if (pageLayout != null) {
        layoutPageWithSize(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        layoutPage(pageLayout);
      }
      PageLayout facingPage = documentView.getPageLayout(getFacingPage(previousPage));
      if (facingPage != null) {
        layoutPageWithSize(facingPage, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        layoutPage(facingPage);
      }
    }
  }

  /**
   * Returns the leading page unless a pair with a facing page is zoomed more than 0.01 above the
   * default; then it picks the page covering the view's horizontal center. Example: offset -300,
   * page width 700 and view 1000 give 700 > 800, which fails, so the facing page is chosen.
   */
  private int getNearestPage() {
    int page = getLeadingPage(currentPage);
    int facingPage = getFacingPage(page);
    if (facingPage != -1 && zoom > getZoom() + 0.01f) {
      // Keep the leading page while it reaches past the view center.
      boolean targetPageA;
      if (pageOffsetX > 0) {
        targetPageA = pageOffsetX + getPageWidth(page) > viewWidth / 2;
      } else {
        targetPageA = getPageWidth(page) > -pageOffsetX + viewWidth / 2;
      }
      return targetPageA ? page : facingPage;
    } else {
      return page;
    }
  }

  /**
   * Shifts rect in place from page to view coordinates by the page's in-view offset. With
   * clampToPage, the rect is then kept inside the area the scaled pair spans, at least view-sized
   * and starting at the offsets when they are negative. The animator then moves from the full-view
   * rect to it.
   */
  private void scrollRectIntoView(@NonNull RectF rect, @IntRange(from = 0) int page,
                                  long duration, boolean clampToPage) {
    RectF screenRect = new RectF(0, 0, viewWidth, viewHeight);
    final int pageOffsetX = getPageX(page) - getPageLeft(page);
    final int pageOffsetY = getPageY(page) - getPageTop(page);
    rect.left += pageOffsetX;
    rect.right += pageOffsetX;
    rect.top += pageOffsetY;
    rect.bottom += pageOffsetY;
    if (clampToPage) {
      final int offsetX = Math.min(this.pageOffsetX, 0);
      final int offsetY = Math.min(this.pageOffsetY, 0);
      final int pageW = (int) Math.max(getPairWidth(page) * zoom, viewWidth);
      final int pageH = (int) Math.max(getPairHeight(page) * zoom, viewHeight);
      ColorFilterUtils.clampRectInside(rect, new RectF(offsetX, offsetY, pageW, pageH));
    }
    zoomAnimator.animateToRect(screenRect, rect, zoom, duration);
  }

  //endregion
}
