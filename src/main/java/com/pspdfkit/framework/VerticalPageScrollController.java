/*
 * Places pages in a vertical column of equal slots and turns drags and flings into either panning
 * the current zoomed page or moving to a neighbouring slot. The constructor precomputes slot tops,
 * which getPageStartY, getPageIndexAt and getMaxScrollOffsetY read. stopScrolling records at each
 * gesture start whether the page's top or bottom edge is visible, and scrollBy and fling use that
 * to choose between scroller (pan) and overScroller (slots).
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * A vertical page-by-page scroll controller. Each page occupies one view height plus the page spacing, pages are laid out one after another vertically and the user scrolls through them page by page.
 */
public final class VerticalPageScrollController extends PageScrollController {
    /**
     * True when the current page's top edge was at or below the view top at gesture start.
     */
    private boolean atStart;
    private boolean atEnd = false;
    private int[] pageStarts;

    /**
     * Creates a new vertical page scroll controller.
     * @param view the document view that displays the pages.
     * @param viewWidth the width with which the controller has to compute pages sizes and positions.
     * @param viewHeight the height of the controller, used for determining pages sizes and positions too.
     * @param minZoom the minimum zoom factor
     * @param maxZoom the maximum zoom factor
     * @param pageGap the page spacing
     */
    public VerticalPageScrollController(@NonNull final DocumentView view, final int viewWidth, final int viewHeight, final float minZoom, final float maxZoom, final int pageGap, boolean forceFit) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, pageGap, forceFit);

        final int pageCount = this.document.getPageCount();
        this.pageStarts = new int[pageCount];

        // Slots are one view height plus the gap apart: view 2000 and gap 20 give 0, 2020, 4040.
        this.pageStarts[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            this.pageStarts[i] = this.pageStarts[i - 1] + viewHeight + pageGap;
        }

        this.goToPage(this.currentPage);
    }

    /**
     * Pages above the current one sit at their slot's bottom when taller than the view (page 2400
     * in view 2000 gives -400) and are centered otherwise; pages below are centered with the top
     * clamped to 0.
     */
    @Override
    public final int getPageTop(@IntRange(from = 0L) int pageIndex) {
        final int scaledPageHeight = (int) (this.pageSizes.get(pageIndex).height * this.getZoom());
        int pageTop = 0;
        if (pageIndex < this.currentPage && this.currentPage != -1) {
            if (this.viewHeight > scaledPageHeight) {
                pageTop = (this.viewHeight - scaledPageHeight) / 2;
            } else {
                pageTop = this.viewHeight - scaledPageHeight;
            }
        } else if (pageIndex == this.currentPage) {
            pageTop = this.offsetY;
        } else {
            pageTop = Math.max((this.viewHeight - scaledPageHeight) / 2, 0);
        }

        return pageTop + this.pageStarts[pageIndex];
    }

    @Override
    public final boolean stopScrolling() {
        super.stopScrolling();
        this.scroller.forceFinished(true);

        // These flags are taken once per gesture; scrollBy and fling use them to choose between
        // panning and paging.
        this.atStart = this.offsetY >= 0;
        // Example: page height 3000 with offsetY -1000 in view 2000 reaches 2000, so the bottom
        // edge counts as visible.
        this.atEnd = (int) (this.pageSizes.get(this.currentPage).height * this.zoom) + this.offsetY <= this.viewHeight;
        return true;
    }

    @Override
    public final int getPageStartX(@IntRange(from = 0L) int pageIndex) {
        return 0;
    }

    @Override
    public final int getPageStartY(@IntRange(from = 0L) int pageIndex) {
        return this.pageStarts[pageIndex];
    }

    @Override
    public final int getMaxScrollOffsetX() {
        return 0;
    }

    @Override
    public final int getMaxScrollOffsetY() {
        return this.pageStarts[this.document.getPageCount() - 1];
    }

    /**
     * Looks up the slot holding the view's vertical center: with starts 0, 2020, 4040, scrollY
     * 1100 puts the center at 2100, giving page 1.
     */
    @Override
    public final int getPageIndexAt(int scrollX, int scrollY) {
        int pageIndex = this.currentPage;

        scrollY = scrollY + (this.viewHeight / 2);

        final int count = this.pageStarts.length;

        for (int i = 0; i < count; i++) {
            // If no earlier slot contains the center, the last page is returned.
            if (i == count - 1) {
                pageIndex = i;
            } else if (this.pageStarts[i] <= scrollY && scrollY < this.pageStarts[i + 1]) {
                return i;
            }
        }

        return pageIndex;
    }

    @Override
    public final boolean scrollBy(final int scrollX, final int scrollY) {
        // Paging means dragging past an edge that was already visible when the gesture began.
        final boolean paging = (this.atStart && scrollY < 0) || (this.atEnd && scrollY > 0);
        // Pans while settled and not paging, and always pans when the page is zoomed and not
        // centered.
        if ((!paging && this.pageSettled) || !this.isFittedToScreen()) {
            final int pageHeight = (int) (this.pageSizes.get(this.currentPage).height * this.zoom);
            final int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);

            // An axis where the page fits the view is not panned.
            final int dy = (pageHeight < this.viewHeight ? 0 : scrollY);
            final int dx = (pageWidth < this.viewWidth ? 0 : scrollX);

            // Deltas are negated because pan offsets move opposite to the scroll direction.
            this.scroller.startScroll(this.offsetX, this.offsetY, -dx, -dy, 0);
        } else {
            this.overScroller.startScroll(this.documentView.getScrollX(), this.documentView.getScrollY(), scrollX, scrollY, 0);
        }
        ViewCompat.postInvalidateOnAnimation(this.documentView);
        return true;
    }

    @Override
    public final boolean fling(int velocityX, int velocityY) {
        boolean fling = true;
        if (!this.scaling) {
            // Paging moves one slot from the page at gesture start by the velocity's sign,
            // clamped; e.g. page 2 with positive velocity goes to 3, and the last page stays put.
            if (((this.atStart && velocityY < 0) || (this.atEnd && velocityY > 0) || !this.pageSettled) && this.isFittedToScreen()) {
                final int pageCount = this.document.getPageCount();
                int pageIndex = this.getPageIndexAt(this.startScrollX, this.startScrollY);
                pageIndex += (int) Math.signum(velocityY);
                pageIndex = MathUtils.clampInt(pageIndex, 0, pageCount - 1);
                final int scrollY = this.pageStarts[pageIndex] - this.documentView.getScrollY();
                this.overScroller.startScroll(this.documentView.getScrollX(), this.documentView.getScrollY(), 0, scrollY, 200);
            } else {
                this.scroller.forceFinished(true);

                int pageHeight = (int) (this.pageSizes.get(this.currentPage).height * this.zoom);
                int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);

                velocityY = (pageHeight < this.viewHeight ? 0 : velocityY);
                velocityX = (pageWidth < this.viewWidth ? 0 : velocityX);

                // The fling may overshoot the pan range by 200 px; computeScroll clamps it once no
                // pinch is active.
                this.scroller.fling(this.offsetX, this.offsetY, -velocityX, -velocityY, this.getMinScrollX() - 200, this.getMaxScrollX() + 200, this.getMinScrollY() - 200, this.getMaxScrollY() + 200);
            }
            ViewCompat.postInvalidateOnAnimation(this.documentView);
            fling = true;
        } else {
            fling = false;
        }
        return fling;
    }

    @Override
    public final int getHorizontalScrollRange() {
        // The horizontal range includes the pan range only while the page is zoomed away from
        // base.
        return this.viewWidth + (!(this.zoom == this.getZoom()) ? this.getMaxScrollX() - this.getMinScrollX() : 0);
    }

    @Override
    public final int getVerticalScrollRange() {
        return this.viewHeight + this.getMaxScrollOffsetY();
    }

    @Override
    public final int getHorizontalScrollOffset() {
        return (!(this.zoom == this.getZoom()) ? -this.offsetX : 0);
    }

    @Override
    public final int getVerticalScrollOffset() {
        // Negative scroll during overscroll reports 0.
        return Math.max(this.documentView.getScrollY(), 0);
    }
}
