package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * A horizontal page-by-page scroll controller. Each page occupies one view width plus the page spacing, pages are laid out one after another horizontally and the user scrolls through them page by page.
 */
public final class HorizontalPageScrollController extends PageScrollController {
    /**
     * True when the current page's left edge was at or right of the view's left edge as the
     * gesture started, so a further right drag moves to the previous page instead of panning.
     */
    private boolean atStart = false;
    private boolean atEnd = false;
    /**
     * Left edge of each page's slot in scroll coordinates; slot i starts at i * (viewWidth +
     * pageSpacing), e.g. width 1000 and spacing 20 give 0, 1020, 2040.
     */
    private int[] pageStarts;

    /**
     * Creates a new horizontal page scroll controller.
     *
     * @param view        The document view that displays the pages.
     * @param viewWidth   The width with which the controller has to compute page sizes and positions.
     * @param viewHeight  The height of the controller, used for determining page sizes and positions.
     * @param minZoom     The minimum zoom factor.
     * @param maxZoom     The maximum zoom factor.
     * @param pageSpacing The page spacing.
     */
    public HorizontalPageScrollController(@NonNull final DocumentView view, final int viewWidth, final int viewHeight, final float minZoom, final float maxZoom, final int pageSpacing, final boolean forceFit) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, pageSpacing, forceFit);
        final int pageCount = this.document.getPageCount();
        this.pageStarts = new int[pageCount];
        // Index 0 is written unconditionally, so a document with zero pages fails here.
        this.pageStarts[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            this.pageStarts[i] = this.pageStarts[i - 1] + viewWidth + pageSpacing;
        }
        this.goToPage(this.currentPage);
    }

    @Override
    public final int getPageLeft(@IntRange(from = 0L) int pageIndex) {
        final int scaledPageWidth = (int) (this.pageSizes.get(pageIndex).width * this.getZoom());
        int pageLeft = 0;

        // Pages before the current one are right-aligned in their slot when wider than the view,
        // so their right edge sits next to the current page while paging back.
        if (pageIndex < this.currentPage && this.currentPage != -1) {
            if (this.viewWidth > scaledPageWidth) {
                pageLeft = (this.viewWidth - scaledPageWidth) / 2;
            } else {
                pageLeft = this.viewWidth - scaledPageWidth;
            }
        } else if (pageIndex == this.currentPage) {
            // The current page follows the pan offset, which can be negative when it is zoomed
            // wider than the view.
            pageLeft = this.offsetX;
        } else {
            pageLeft = Math.max((this.viewWidth - scaledPageWidth) / 2, 0);
        }

        return pageLeft + this.pageStarts[pageIndex];
    }

    @Override
    public final boolean stopScrolling() {
        super.stopScrolling();
        this.scroller.forceFinished(true);

        // These flags are taken once per gesture; scrollBy and fling use them to choose between
        // panning the zoomed page and paging.
        this.atStart = this.offsetX >= 0;
        this.atEnd = (int) (this.pageSizes.get(this.currentPage).width * this.zoom) + this.offsetX <= this.viewWidth;
        return true;
    }

    @Override
    public final int getPageStartX(@IntRange(from = 0L) int pageIndex) {
        return this.pageStarts[pageIndex];
    }

    @Override
    public final int getPageStartY(@IntRange(from = 0L) int pageIndex) {
        return 0;
    }

    @Override
    public final int getMaxScrollOffsetX() {
        return this.pageStarts[this.document.getPageCount() - 1];
    }

    @Override
    public final int getMaxScrollOffsetY() {
        return 0;
    }

    @Override
    public final int getPageIndexAt(int scrollX, int scrollY) {
        int pageIndex = this.currentPage;

        // Probing the view's horizontal centre makes a page count as reached once it covers more
        // than half the view.
        scrollX = scrollX + (this.viewWidth / 2);

        final int count = this.pageStarts.length;

        for (int i = 0; i < count; i++) {
            // Any position past the second-last slot, including beyond the content end, maps to
            // the last page.
            if (i == count - 1) {
                pageIndex = i;
            } else if (this.pageStarts[i] <= scrollX && scrollX < this.pageStarts[i + 1]) {
                return i;
            }
        }

        // Only reached when there is exactly one slot boundary check left unmatched; a position
        // left of 0 falls through to the last page as well.
        return pageIndex;
    }

    @Override
    public final boolean scrollBy(final int scrollX, final int scrollY) {
        // Pan the page when not pushing past an edge and the page is settled, or whenever the page
        // is zoomed out of its fitted position; otherwise move the whole strip.
        if (!((this.atStart && scrollX < 0) || (this.atEnd && scrollX > 0)) && this.pageSettled || !this.isFittedToScreen()) {
            final int pageHeight = (int) (this.pageSizes.get(this.currentPage).height * this.zoom);
            final int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);

            // An axis where the page fits inside the view does not pan, so a small page stays
            // centred.
            final int dy = (pageHeight < this.viewHeight ? 0 : scrollY);
            final int dx = (pageWidth < this.viewWidth ? 0 : scrollX);

            // Deltas are negated because the offset is the page position, which moves opposite to
            // the scroll distance.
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
            // A fling pages by at most one page from where the gesture started, in the direction
            // of the velocity sign, and is clamped to the document.
            if (((this.atStart && velocityX < 0) || (this.atEnd && velocityX > 0) || !this.pageSettled) && this.isFittedToScreen()) {
                final int pageCount = this.document.getPageCount();
                int pageIndex = this.getPageIndexAt(this.startScrollX, this.startScrollY);
                pageIndex += (int) Math.signum(velocityX);
                pageIndex = MathUtils.clampInt(pageIndex, 0, pageCount - 1);
                final int scrollX = this.pageStarts[pageIndex] - this.documentView.getScrollX();
                this.overScroller.startScroll(this.documentView.getScrollX(), this.documentView.getScrollY(), scrollX, 0, 200);
            } else {
                this.scroller.forceFinished(true);

                int pageHeight = (int) (this.pageSizes.get(this.currentPage).height * this.zoom);
                int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);

                velocityY = (pageHeight < this.viewHeight ? 0 : velocityY);
                velocityX = (pageWidth < this.viewWidth ? 0 : velocityX);

                // The 200-pixel margin beyond the pan limits lets the fling overshoot;
                // computeScroll clamps it back when not zooming.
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
        // The last slot's start plus one view width, so the last page can scroll fully into view.
        return this.viewWidth + this.getMaxScrollOffsetX();
    }

    @Override
    public final int getVerticalScrollRange() {
        // At base zoom the vertical extent is just the view; when zoomed it adds the page's
        // vertical pan range.
        return this.viewHeight + (!(this.zoom == this.getZoom()) ? this.getMaxScrollY() - this.getMinScrollY() : 0);
    }

    @Override
    public final int getHorizontalScrollOffset() {
        return Math.max(this.documentView.getScrollX(), 0);
    }

    @Override
    public final int getVerticalScrollOffset() {
        // Negated so scrolling down the zoomed page gives a growing positive offset.
        return (!(this.zoom == this.getZoom()) ? -this.offsetY : 0);
    }
}
