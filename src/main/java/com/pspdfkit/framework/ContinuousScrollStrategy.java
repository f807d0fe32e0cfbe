/*
 * Lays out page pairs in one vertical column and sends each scroll or fling either to the document
 * scroll, which moves between pairs, or to the in-pair offsets from ScrollStrategy, which pan a
 * zoomed pair. The constructor fills pageOffsets with the document Y of every page, and
 * getPageTop, getMaxScrollOffsetY and getPageIndexAt all read it. stopScrolling records whether
 * the visible pair touches the view's top or bottom. scrollBy and fling use those flags: when the
 * pair is centered and at an edge in the direction of motion, overScroller moves the document;
 * otherwise scroller pans the pair inside the view.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * Scrolling strategy where page pairs are laid out in a single vertical column.
 */
public final class ContinuousScrollStrategy extends ScrollStrategy {

  /**
   * Document Y of each page, indexed by page number; both pages of a pair hold the same value.
   */
  private int[] pageOffsets;
  /**
   * Set in stopScrolling when the pair's top is at or below the view's top, so further upward
   * motion goes to the document scroll.
   */
  private boolean atTopEdge = false;
  private boolean atBottomEdge = false;

  public ContinuousScrollStrategy(@NonNull DocumentView view, int viewWidth, int viewHeight,
                                  float minZoom, float maxZoom, int gap,
                                  boolean fitToPage, boolean startsOnRight,
                                  boolean useGapWidth) {
    super(view, viewWidth, viewHeight, minZoom, maxZoom, gap, fitToPage, startsOnRight,
          useGapWidth);

    // Pre-calculate page offsets.
    final int pageCount = document.getPageCount();
    pageOffsets = new int[pageCount];
    if (pageCount > 0) {
      pageOffsets[0] = 0;
      if (pageCount > 1) {
        // Pairs are spaced one viewHeight plus gap apart, and both pages of a pair share an
        // offset. Example: height 1000, gap 20 gives 0, 1020, 1020, 2040; startsOnRight gives 0, 0,
        // 1020, 1020.
        int start = 1;
        if (startsOnRight) {
          pageOffsets[1] = 0;
          start = 2;
        }
        for (int i = start; i < pageCount; i++) {
          pageOffsets[i] = pageOffsets[Math.max(i - 2, 0)] + viewHeight + gap;
        }
      }
      // Runs only after pageOffsets is filled, because setCurrentPage lays pages out through
      // getPageX/getPageY, which read getPageTop.
      setCurrentPage(currentPage);
    }
  }

  @Override
  public int getPageLeft(@IntRange(from = 0) int page) {
    return 0;
  }

  @Override
  public int getPageTop(@IntRange(from = 0) int page) {
    return pageOffsets[page];
  }

  @Override
  public int getMaxScrollOffsetX() {
    return 0;
  }

  @Override
  public int getMaxScrollOffsetY() {
    int lastPage = document.getPageCount() - 1;
    return pageOffsets[lastPage];
  }

  @Override
  public int getPageY(@IntRange(from = 0) int page) {
    // Bottom-align tall pages above the current page.
    int pageHeight = getPairHeight(page);
    // Only pages before the current pair's leading page are shifted; for example, a 1300-high pair
    // above a 1000-high view moves up by 300.
    final int active = getLeadingPage(currentPage);
    return page < active && active != -1 && pageHeight > viewHeight
           ? super.getPageY(page) - (pageHeight - viewHeight)
           : super.getPageY(page);
  }

  @Override
  public boolean stopScrolling() {
    super.stopScrolling();
    // Stop any running page offset animation.
    scroller.forceFinished(true);
    // Remember whether the page starts at its top or bottom edge.
    atTopEdge = pageOffsetY >= 0;
    // Example: pair height 800 at zoom 1.5 gives 1200; with pageOffsetY -200 its bottom sits at
    // 1000, so a 1000-high view counts as at the bottom edge.
    atBottomEdge = (int) (getPairHeight(currentPage) * zoom) + pageOffsetY <= viewHeight;
    return true;
  }

  @Override
  public int getPageIndexAt(int scrollX, int scrollY) {
    // Probes the view's vertical center; the first page whose range from its offset up to the next
    // page's offset holds it wins, and the last page is the fallback. With offsets 0, 1020, 1020,
    // 2040 and a center at 1500, page 1's range is empty, so page 2 is found and then normalized
    // by getLeadingPage.
    int pageY = scrollY + viewHeight / 2;
    // Kept only when pageOffsets is empty and the loop never runs.
    int resultPage = currentPage;
    for (int i = 0, n = pageOffsets.length; i < n; i++) {
      if (i == n - 1 || (pageOffsets[i] <= pageY && pageY < pageOffsets[i + 1])) {
        resultPage = i;
        break;
      }
    }
    return getLeadingPage(resultPage);
  }

  @Override
  public boolean scrollBy(int scrollByX, int scrollByY) {
    // Let the elastic scroller work at beginnings / endings of the doc.
    if (((atTopEdge && scrollByY < 0) || (atBottomEdge && scrollByY > 0) || !pageScrollable) && isPageCentered()) {
      overScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), scrollByX, scrollByY, 0);
    } else {
      int pairWidth = (int) (getPairWidth(currentPage) * zoom) - (isSinglePage(currentPage) ? 0 : gapWidth);
      int pairHeight = (int) (getPairHeight(currentPage) * zoom);
      // An axis on which the scaled pair is smaller than the view is locked, since the pair has no
      // room to pan there.
      if (pairHeight < viewHeight) {
        scrollByY = 0;
      }
      if (pairWidth < viewWidth) {
        scrollByX = 0;
      }
      // The deltas are negated because the pair's offset moves opposite to the scroll; duration 0
      // applies the move on the next computeScroll.
      scroller.startScroll(pageOffsetX, pageOffsetY, -scrollByX, -scrollByY, 0);
    }
    ViewCompat.postInvalidateOnAnimation(documentView);
    return true;
  }

  @Override
  public boolean fling(int velocityX, int velocityY) {
    boolean handled = false;
    if (!scaling) {
      // Inverse of scrollBy's edge test: the fling pans the pair unless the pair is centered and
      // either at an edge in the fling direction or not scrollable.
      if ((!((atTopEdge && velocityY < 0) || (atBottomEdge && velocityY > 0)) && pageScrollable) || !isPageCentered()) {
        scroller.forceFinished(true);
        int pairWidth = (int) (getPairWidth(currentPage) * zoom) - (isSinglePage(currentPage) ? 0 : gapWidth);
        int pairHeight = (int) (getPairHeight(currentPage) * zoom);
        if (pairHeight < viewHeight) {
          velocityY = 0;
        }
        if (pairWidth < viewWidth) {
          velocityX = 0;
        }
        // The bounds allow 200 px beyond the legal offsets; computeScroll clamps back into range
        // when no zoom is running.
        scroller.fling(pageOffsetX, pageOffsetY, -velocityX, -velocityY, getMinPageOffsetX() - 200,
                       getMaxPageOffsetX() + 200, getMinPageOffsetY() - 200, getMaxPageOffsetY() + 200);
      } else {
        // Edge of page reached - use the overScroller.
        final int totalPages = document.getPageCount();
        final int startPage = getPageIndexAt(scrollStartX, scrollStartY);
        // Moves two pages, one pair, from the page under the gesture's start; for example, start
        // page 2 with positive velocityY targets page 4, clamped to the last page and reached in
        // 200 ms.
        final int skip = (int) Math.signum(velocityY) * 2;
        int targetPage = MathUtils.clampInt(startPage + skip, 0, totalPages - 1);
        int dy = pageOffsets[targetPage] - documentView.getScrollY();
        overScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), 0, dy, 200);
      }
      ViewCompat.postInvalidateOnAnimation(documentView);
      handled = true;
    }
    return handled;
  }

  @Override
  public int getHorizontalScrollRange() {
    int range = viewWidth;
    // At the default zoom only the view width is reported; when zoomed, the span the pair can pan
    // is added.
    if (zoom != getZoom()) {
      range += getMaxPageOffsetX() - getMinPageOffsetX();
    }
    return range;
  }

  @Override
  public int getVerticalScrollRange() {
    return viewHeight + getMaxScrollOffsetY();
  }

  @Override
  public int getHorizontalScrollOffset() {
    // Negated, so panning further right (offset decreasing) raises the reported offset.
    return zoom != getZoom() ? -pageOffsetX : 0;
  }

  @Override
  public int getVerticalScrollOffset() {
    // A negative document scroll during overscroll is reported as 0.
    return Math.max(documentView.getScrollY(), 0);
  }
}
