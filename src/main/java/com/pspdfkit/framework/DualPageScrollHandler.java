package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * Scrolls by whole page pairs: the view itself moves between pairs, and the content moves inside a
 * pair while zoomed in.
 */
public final class DualPageScrollHandler extends ScrollStrategy {
    /**
     * Track whether we are at the edge of the scroll range.
     */
    private boolean atStartEdge = false;
    private boolean atEndEdge = false;
    /** Global x offsets for each page. */
    private int[] pageOffsets;

    public DualPageScrollHandler(@NonNull final DocumentView view, final int viewWidth, final int viewHeight, final float minZoom, final float maxZoom, final int pageGap, final boolean fitToPage, final boolean startsOnRight, final boolean useGapWidth) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, pageGap, fitToPage, startsOnRight, useGapWidth);

        final int pageCount = document.getPageCount();
        pageOffsets = new int[pageCount];
        if (pageCount > 0) {
            pageOffsets[0] = 0;

            if (pageCount > 1) {
                // The second page also starts at zero if the first page starts on the right.
                int startIndex = 1;
                if (startsOnRight) {
                    pageOffsets[1] = 0;
                    startIndex = 2;
                }

                // Each page sits one view width plus one gap past the page two before it. With
                // width 1000 and gap 20 this gives 0, 1020, 1020, 2040, 2040 without the flag, and
                // 0, 0, 1020, 1020 with it.
                for (int i = startIndex, count = pageCount; i < count; ++i) {
                    pageOffsets[i] = pageOffsets[Math.max(i - 2, 0)] + viewWidth + pageGap;
                }
            }

            setCurrentPage(currentPage);
        }
    }

    @Override
    public int getPageIndexAt(final int viewX, final int viewY) {
        // Find the page whose offset range contains the horizontal center of the view.
        final int scrollX = viewX + this.viewWidth / 2;
        int page = currentPage;
        int i = 0;
        final int count = pageOffsets.length;
        for (; i < count; i++) {
            // The last page will be handled here.
            if (i == count - 1) {
                page = i;
                break;
            }

            // Pages sharing an offset make an empty range here, so only the last page of a pair
            // can match.
            if (pageOffsets[i] <= scrollX && scrollX < pageOffsets[i + 1]) {
                break;
            }
        }
        // Without any pages, keep the current page.
        if (i >= count) {
            i = page;
        }
        page = getLeadingPage(i);

        return page;
    }

    @Override
    public int getPageLeft(@IntRange(from = 0) final int page) {
        return pageOffsets[page];
    }

    @Override
    public int getPageTop(@IntRange(from = 0) final int page) {
        return 0;
    }

    @Override
    public int getMaxScrollOffsetY() {
        return 0;
    }

    @Override
    public int getMaxScrollOffsetX() {
        // Needs at least one page, or the index is -1.
        final int page = document.getPageCount() - 1;
        return pageOffsets[page];
    }

    @Override
    public int getHorizontalScrollRange() {
        // The last offset plus one view width, so 3040 for offsets ending at 2040 with width 1000.
        return getMaxScrollOffsetX() + viewWidth;
    }

    @Override
    public int getVerticalScrollRange() {
        int start = viewHeight;
        // At the minimum zoom the vertical scroll range adds nothing.
        if (zoom != getZoom()) {
            start += (getMaxPageOffsetY() - getMinPageOffsetY());
        }
        return start;
    }

    @Override
    public int getHorizontalScrollOffset() {
        // Negative overscroll at the start counts as zero.
        return Math.max(documentView.getScrollX(), 0);
    }

    @Override
    public int getVerticalScrollOffset() {
        int scroll = 0;
        if (zoom != getZoom()) {
            scroll = -pageOffsetY;
        }
        return scroll;
    }

    @Override
    public boolean scrollBy(final int distanceX, final int distanceY) {
        // A gesture heading out past an edge recorded in stopScrolling pages the view instead of
        // scrolling the content.
        final boolean pastEdge = (atStartEdge && distanceX < 0) || (atEndEdge && distanceX > 0);

        if ((!pastEdge && pageScrollable) || !isPageCentered()) {
            // Scroll the content within the current page.
            final boolean isFixed = isSinglePage(currentPage);
            final int extraOffsetX = (isFixed ? 0 : gapWidth) + (int)(getPageWidth(currentPage) * zoom);
            // An axis on which the scaled page fits the view gets zero distance, so that content
            // does not move along it.
            final int adjDistanceY = (int)(getPairHeight(currentPage) * zoom) < viewHeight ? 0 : distanceY;
            final int adjDistanceX = extraOffsetX < viewWidth ? 0 : distanceX;
            scroller.startScroll(pageOffsetX, pageOffsetY, -adjDistanceX, -adjDistanceY, 0);
        } else {
            // Scroll the view itself.
            overScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), distanceX, distanceY, 0);
        }
        ViewCompat.postInvalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public boolean fling(final int velX, final int velY) {
        // No fling while scaling.
        if (scaling) {
            return false;
        }

        final boolean pastEdge = (atStartEdge && velX < 0) || (atEndEdge && velX > 0);
        if ((!pastEdge && pageScrollable) || !isPageCentered()) {
            scroller.forceFinished(true);

            final boolean isFixed = isSinglePage(currentPage);
            final int extraOffsetX = (isFixed ? 0 : gapWidth) + (int)(getPageWidth(currentPage) * zoom);
            final int adjVelY = (int)(getPairHeight(currentPage) * zoom) < viewHeight ? 0 : velY;
            final int adjVelX = extraOffsetX < viewWidth ? 0 : velX;
            final int px = 200; // Overscroll margin
            // Lets the fling overshoot the content bounds by 200 px on each side.
            scroller.fling(pageOffsetX, pageOffsetY, -adjVelX, -adjVelY, getMinPageOffsetX() - px, getMaxPageOffsetX() + px, getMinPageOffsetY() - px, getMaxPageOffsetY() + px);
        } else {
            // Snap to the neighbouring page pair in the fling direction.
            final int pageCount = document.getPageCount();
            final int currPage = getPageIndexAt(scrollStartX, scrollStartY);
            // Steps one pair in the fling direction, clamped to the valid pages. Page 3 with a
            // positive velocity gives 5, and zero velocity keeps the page.
            final int page = MathUtils.clampInt(currPage + (int)Math.signum(velX) * 2, 0, pageCount - 1);
            final int durationMs = 200; // Animation duration in milliseconds
            final int dx = pageOffsets[page] - documentView.getScrollX();
            overScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), dx, 0, durationMs);
        }
        ViewCompat.postInvalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public boolean stopScrolling() {
        super.stopScrolling();
        scroller.forceFinished(true);

        // Detect whether the current page touches the start or the end of the view.
        atStartEdge = pageOffsetX >= 0;
        atEndEdge = pageOffsetX + (int)(getPageWidth(currentPage) * zoom) + (isSinglePage(currentPage) ? 0 : gapWidth) <= viewWidth;

        return true;
    }
}
