/*
 * Scrolls a DocumentView page by page, with zoom and pan only on the current page. Subclasses
 * place each page in a slot through getPageStartX/getPageStartY; overScroller moves the view's own
 * scroll between slots, while scroller moves offsetX/offsetY, the current page's position inside
 * its slot. computeScroll reads both scrollers each frame, switches currentPage once the view
 * rests on another slot, and applies pan steps, while setSmoothScrolling snaps to the nearest slot
 * and recenters the page through alignToPage and alignZoomed. A pinch runs handleZoomGesture, then
 * handleScaleGesture repeatedly, then handleScaleEnd, and double taps and rect requests zoom
 * through PageZoomAnimator.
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

/**
 * Subclasses set pageStarts-style slot positions and must implement the slot getters and page
 * lookup that the shared scrolling code here relies on.
 */
abstract class PageScrollController extends PageLayoutController {
    /**
     * Set by handleZoomGesture and cleared by stopScrolling; subclasses' fling returns false while
     * it is set.
     */
    boolean scaling;
    /**
     * Zoom of the current page only; every other page is sized and placed at the base zoom from
     * getZoom(), and goToPage resets this value to that base.
     */
    float zoom;
    /**
     * View scroll captured in stopScrolling, so a later fling can find the page the gesture began
     * on.
     */
    int startScrollX;
    int startScrollY;
    /**
     * Pinch start point kept in page coordinates by handleZoomGesture.
     */
    private final PointF downPoint = new PointF();
    private final PointF scalePoint = new PointF();
    private final Matrix matrix = new Matrix();
    /**
     * Index whose page uses zoom, offsetX and offsetY; goToPage is the only place that changes it.
     */
    int currentPage = 0;
    /**
     * True when the view scroll sits exactly on the current page's slot, as tested by alignToPage
     * in computeScroll and setSmoothScrolling.
     */
    boolean pageSettled = true;
    /**
     * Page that goToPage re-measures and re-lays out after the current page changes, so it drops
     * back to base zoom.
     */
    private int lastPage = 0;
    /**
     * True while a pinch started on a settled slot; computeScroll then applies pan steps unclamped
     * and setSmoothScrolling does not snap.
     */
    private boolean zooming = false;
    /**
     * Animates the DocumentView scroll, in strip coordinates, between page slots.
     */
    OverScroller overScroller;
    /**
     * Animates offsetX/offsetY, the pan of the current page inside its slot, rather than the view
     * scroll.
     */
    Scroller scroller;
    private PageZoomAnimator zoomAnimator;
    /**
     * Left edge of the current page relative to its slot start; a negative value means the zoomed
     * page is panned left past the view edge.
     */
    int offsetX;
    int offsetY;

    /** Left edge of the page's slot in scroll coordinates. */
    abstract int getPageStartX(@IntRange(from = 0L) int pageIndex);

    /** Top edge of the page's slot in scroll coordinates. */
    abstract int getPageStartY(@IntRange(from = 0L) int pageIndex);

    /**
     * The offsets below center the current page at zoom 1 before any subclass state exists;
     * subclass constructors then call goToPage, which recomputes them.
     */
    PageScrollController(@NonNull final DocumentView view, final int viewWidth, final int viewHeight, final float minZoom, final float maxZoom, final int pageGap, final boolean forceFit) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, pageGap, forceFit);

        final Context context = view.getContext();
        // Linear interpolators make the 0 ms and 200 ms startScroll calls move at constant speed.
        this.overScroller = new OverScroller(context, new LinearInterpolator());
        this.scroller = new Scroller(context, new LinearInterpolator());

        this.zoomAnimator = new PageZoomAnimator(view, this);

        // Example: view width 1080 and page width 800 give offsetX 140; a page wider than the view
        // gets 0.
        this.offsetX = (int) Math.max((viewWidth - this.pageSizes.get(this.currentPage).width * 1.0f) / 2.0f, 0.0f);
        this.offsetY = (int) Math.max((viewHeight - this.pageSizes.get(this.currentPage).height * 1.0f) / 2.0f, 0.0f);
    }

    /**
     * The current page uses the live zoom and all others the base zoom; e.g. width 600 at zoom 2
     * measures 1200.
     */
    public int getPageWidth(@IntRange(from = 0L) int pageIndex) {
        int scaledWidth;
        if (pageIndex == this.currentPage) {
            scaledWidth = (int) (this.pageSizes.get(pageIndex).width * this.zoom);
        } else {
            scaledWidth = (int) (this.pageSizes.get(pageIndex).width * this.getZoom());
        }

        return scaledWidth;
    }

    /**
     * Same rule as getPageWidth, applied to height.
     */
    @Override
    public int getPageHeight(@IntRange(from = 0L) int pageIndex) {
        int scaledHeight;
        if (pageIndex == this.currentPage) {
            scaledHeight = (int) (this.pageSizes.get(pageIndex).height * this.zoom);
        } else {
            scaledHeight = (int) (this.pageSizes.get(pageIndex).height * this.getZoom());
        }

        return scaledHeight;
    }

    @Override
    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Measures the page at its current scaled size with the caller's measure modes.
     */
    @Override
    public void layoutPageWithSize(@NonNull PageLayout layout, int widthMode, int heightMode) {
        int pageIndex = layout.getState().pageIndex;
        final int width = this.getPageWidth(pageIndex);
        final int height = this.getPageHeight(pageIndex);
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, widthMode), View.MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    /**
     * Places the page at its slot plus in-slot offset, using the getPageLeft/getPageTop of the
     * concrete subclass.
     */
    @Override
    public void layoutPage(@NonNull PageLayout layout) {
        int pageIndex = layout.getState().pageIndex;
        final int l = this.getPageLeft(pageIndex);
        final int t = this.getPageTop(pageIndex);
        final int r = l + this.getPageWidth(pageIndex);
        final int b = t + this.getPageHeight(pageIndex);
        layout.layout(l, t, r, b);
    }

    /**
     * Animates only for nearby pages: going from page 3 to 5 scrolls smoothly, from 3 to 6 jumps.
     */
    @Override
    public void showPage(@IntRange(from = 0L) int pageIndex) {
        this.setPageVisible(pageIndex, Math.abs(pageIndex - this.currentPage) <= 2);
    }

    /**
     * Switches pages first so zoom and offsets belong to the target page before any scrolling.
     */
    @Override
    public void setPageVisible(@IntRange(from = 0L) int pageIndex, boolean smoothScroll) {
        // Resets zoom to base and moves currentPage to pageIndex.
        this.goToPage(pageIndex);
        // If the view already rests on the slot, only the page inside it needs recentering.
        if (this.alignToPage(pageIndex, false, true)) {
           this.alignZoomed(true, true);
        } else {
            // The scroll starts from the overScroller's last position, not from the view's scroll.
            final int startX = this.overScroller.getCurrX();
            final int startY = this.overScroller.getCurrY();
            // Target slot is clamped to the strip, 0 through the last slot start.
            final int endX = MathUtils.clampInt(this.getPageStartX(pageIndex), 0, this.getMaxScrollOffsetX());
            final int endY = MathUtils.clampInt(this.getPageStartY(pageIndex), 0, this.getMaxScrollOffsetY());

            this.overScroller.startScroll(startX, startY, endX - startX, endY - startY, smoothScroll ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(this.documentView);
        }
    }

    /**
     * Non-current pages are centered in the view width at base zoom, clamped to 0 when wider; e.g.
     * view 1000, width 400, zoom 1.5 gives 200 plus the slot start.
     */
    @Override
    public int getPageLeft(@IntRange(from = 0L) int pageIndex) {
        float baseScaledWidth = this.pageSizes.get(pageIndex).width;
        int pageLeft = 0;
        if (pageIndex == this.currentPage) {
            pageLeft = this.offsetX;
        } else {
            pageLeft = (int) Math.max((this.viewWidth - baseScaledWidth * this.getZoom()) / 2.0f, 0.0f);
        }

        return getPageStartX(pageIndex) + pageLeft;
    }

    /**
     * Vertical counterpart of getPageLeft, using offsetY for the current page.
     */
    @Override
    public int getPageTop(@IntRange(from = 0L) int pageIndex) {
        float baseScaledHeight = this.pageSizes.get(pageIndex).height;
        int pageTop = 0;
        if (pageIndex == this.currentPage) {
            pageTop = this.offsetY;
        } else {
            pageTop = (int) Math.max((this.viewHeight - baseScaledHeight * this.getZoom()) / 2.0f, 0.0f);
        }

        return getPageStartY(pageIndex) + pageTop;
    }

    /** Pages are laid out unrotated. */
    @Override
    public int getPageRotation(@IntRange(from = 0L) int pageIndex) {
        return 0;
    }

    @Override
    public Size getPageSize(@IntRange(from = 0L) int pageIndex) {
        return this.pageSizes.get(pageIndex);
    }

    /**
     * Matches the scale used by getPageWidth and getPageHeight.
     */
    @Override
    public float getPageScale(@IntRange(from = 0L) int pageIndex) {
        return (this.currentPage == pageIndex) ? this.zoom : this.getZoom();
    }


    /**
     * Ends any strip scroll and records where the gesture begins.
     */
    @Override
    public boolean stopScrolling() {
        this.scaling = false;
        // layoutPending blocks setSmoothScrolling from snapping until setTouchEnabled(true) clears
        // it.
        this.layoutPending = true;
        this.overScroller.forceFinished(true);

        // startScrollX/startScrollY let fling pick the page the gesture started on, not where the
        // view has drifted to.
        this.startScrollX = this.documentView.getScrollX();
        this.startScrollY = this.documentView.getScrollY();

        return true;
    }

    /**
     * With true, releases the snap block from stopScrolling and schedules a layout; zooming is
     * cleared only once the zoom animator has finished.
     */
    @Override
    public void setTouchEnabled(boolean mustSettle) {
        if (mustSettle) {
            if (this.zoomAnimator.isFinished()) {
                this.zooming = false;
            }
            this.layoutPending = false;
            this.scheduleLayout();
        }
    }

    /**
     * Acts only when the view rests on the current slot; returns false otherwise so the tap is not
     * consumed.
     */
    @Override
    public boolean handleDoubleTap(int x, int y) {
        boolean handled;
        if (this.pageSettled) {
            this.layoutPending = false;
            PageLayout currentLayout = this.documentView.getPageLayout(this.currentPage);
            // At base zoom the page layout may offer a zoom rect for the tapped content; the tap
            // is converted to page coordinates as view scroll plus tap minus the page origin.
            if (currentLayout != null && this.zoom == this.getZoom()) {
                RectF zoomRect = currentLayout.getZoomRectAt(this.documentView.getScrollX() + x - this.getPageLeft(this.currentPage), this.documentView.getScrollY() + y - this.getPageTop(this.currentPage));
                if (zoomRect != null) {
                    this.scrollToRectOnPage(zoomRect, this.currentPage);
                    handled = true;
                    return handled;
                }
            }
            // When already zoomed, a double tap animates back to base zoom.
            if (this.zoom != this.getZoom()) {
                float scaledWidth = this.pageSizes.get(this.currentPage).width;
                float scaledHeight = this.pageSizes.get(this.currentPage).height;
                int pageLeft = this.offsetX;
                int pageTop = this.offsetY;
                float centeredLeft = (this.viewWidth - scaledWidth) / 2.0f;
                float centeredTop = (this.viewHeight - scaledHeight) / 2.0f;
                // Focal points come from PageZoomAnimator.calculateFocalPoint using the page's
                // centered unzoomed bounds and its current zoomed bounds.
                int focalX = PageZoomAnimator.calculateFocalPoint((int) centeredLeft, (int) (centeredLeft + scaledWidth), pageLeft, (int) (scaledWidth * this.zoom + pageLeft));
                int focalY = PageZoomAnimator.calculateFocalPoint((int) centeredTop, (int) (centeredTop + scaledHeight), pageTop, (int) (pageTop + scaledHeight * this.zoom));

                // A page taller than the view keeps the tapped y as the vertical target.
                float targetY = scaledHeight > this.viewHeight ? y : focalY;
                this.zoomAnimator.animateZoom(focalX, targetY, this.zoom, this.getZoom());
            } else {
                // Otherwise zooms in by 2.5 times around the tap.
                final float zoom = this.zoom * 2.5f;
                // Example: offsetX 100 scaled by 2.5/1.5 gives 166, so with view width 1000 the
                // focus x is clamped to 166..834; offset 0 allows the whole width.
                final int offsetX = (int) (this.offsetX * (zoom / (zoom - 1.0f)));
                final int maxOffsetX = this.viewWidth - offsetX;
                // When the clamp bounds meet or cross, the view center is used.
                final int centerX = (offsetX >= maxOffsetX) ? this.viewWidth / 2 : MathUtils.clampInt(x, offsetX, maxOffsetX);

                final int offsetY = (int) (this.offsetY * (zoom / (zoom - 1.0f)));
                final int maxOffsetY = this.viewHeight - offsetY;
                final int centerY = (offsetY >= maxOffsetY) ? this.viewHeight / 2 : MathUtils.clampInt(y, offsetY, maxOffsetY);

                this.zoomAnimator.animateZoom(centerX, centerY, this.zoom, zoom);
            }
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Returns true while something still animates. A running overScroller moves the view between
     * slots; once it stops, the view may switch to the page at its center, and otherwise the
     * current page's pan advances from scroller.
     */
    @Override
    public boolean computeScroll() {
        boolean computed = true;
        // computeScrollOffset advances the animation and reports whether it was still running.
        if (this.overScroller.computeScrollOffset()) {
            int scrollX = this.overScroller.getCurrX();
            int scrollY = this.overScroller.getCurrY();

            // Clamping keeps the view within the strip of slots.
            scrollX = MathUtils.clampInt(scrollX, 0, this.getMaxScrollOffsetX());
            scrollY = MathUtils.clampInt(scrollY, 0, this.getMaxScrollOffsetY());

            this.documentView.scrollTo(scrollX, scrollY);

            // The page under the view center becomes the DocumentView's current page while
            // scrolling, without changing currentPage here.
            final int pageIndex = this.getPageIndexAt(scrollX, scrollY);
            this.documentView.setCurrentPage(pageIndex);
        } else {
            // Strip scroll has ended; test whether the view rests on the slot of the centered
            // page.
            int scrollX = this.documentView.getScrollX();
            int scrollY = this.documentView.getScrollY();
            final int pageIndex = this.getPageIndexAt(scrollX, scrollY);
            // With scroll false alignToPage only tests, so this call starts no motion.
            this.pageSettled = this.alignToPage(pageIndex, false, true);
            // Landing on another page's slot switches currentPage, resetting its zoom and offsets,
            // and returns false.
            if (this.pageSettled && this.currentPage != pageIndex) {
                this.goToPage(pageIndex);
                this.documentView.updateVisiblePages();
                ViewCompat.postInvalidateOnAnimation(this.documentView);
                computed = false;
            } else {
                this.documentView.updateVisiblePages();
                // Pan offsets advance only while settled; outside a zoom they are clamped to the
                // page's pan range.
                if (this.scroller.computeScrollOffset() && this.pageSettled) {
                    if (this.zooming) {
                        // During a pinch the pan follows the scroller without limits so the zoom
                        // focus can move freely.
                        this.offsetX = this.scroller.getCurrX();
                        this.offsetY = this.scroller.getCurrY();
                    } else {
                        // Outside a pinch the pan stays in range; e.g. page width 1500 in view
                        // 1000 limits offsetX to -500..0.
                        this.offsetX = MathUtils.clampInt(this.scroller.getCurrX(), this.getMinScrollX(), this.getMaxScrollX());
                        this.offsetY = MathUtils.clampInt(this.scroller.getCurrY(), this.getMinScrollY(), this.getMaxScrollY());
                    }
                    // Re-lays out the page so the new offsets take effect on screen.
                    PageLayout layout = this.documentView.getPageLayout(this.currentPage);
                    if (layout != null) {
                        this.layoutPage(layout);
                    }
                } else {
                    // Nothing left to animate.
                    computed = false;
                }
            }
        }

        return computed;
    }

    /**
     * A settled layout snaps with animation.
     */
    @Override
    public void onLayoutSettled() {
        this.setSmoothScrolling(true);
    }

    /**
     * Runs one computeScroll step first, so the snap decision uses current scroll and offsets.
     */
    @Override
    public void setSmoothScrolling(boolean smoothScroll) {
        // false once no strip scroll or pan animation is running.
        final boolean scrolling = this.computeScroll();
        final boolean notCentered = !this.alignZoomed(false, true);
        // Snapping to a page happens only when no strip scroll is active or the page is not
        // centered, and no zoom or touch scroll is running.
        if ((!scrolling || notCentered) && !this.zooming && !this.layoutPending) {
            // Snaps the view to the page under its center, over 200 ms when smoothScroll is true.
            this.pageSettled = this.alignToPage(this.getPageIndexAt(this.documentView.getScrollX(), this.documentView.getScrollY()), true, smoothScroll);
            // Inside this branch zooming is false, so the current page is also moved to its
            // centered position.
            this.alignZoomed(!this.zooming, smoothScroll);
        }
    }

    @Override
    public boolean handleZoomGesture(float scaleFactor, float x, float y) {
        this.scaling = true;
        final int pageIndex = this.currentPage;
        // zooming is true when the view rests on the current page's slot, which lets a following
        // pinch skip offset clamping.
        this.zooming = this.alignToPage(pageIndex, false, true);
        this.downPoint.set(x, y);
        this.documentView.getPageMatrix(pageIndex, this.matrix, true);
        // The down point is kept in page coordinates so handleScaleGesture can pan by how far the pinch
        // centre moved.
        MatrixUtils.mapPointInverse(this.downPoint, this.matrix);
        return this.zooming;
    }

    /**
     * Scales zoom by scaleFactor within min/max; e.g. 1.0 by 1.1 gives 1.1, while at max further
     * growth leaves zoom unchanged and only returns true.
     */
    @Override
    public boolean handleScaleGesture(float scaleFactor, float focusX, float focusY) {
        boolean zoomed;
        final float oldZoom = this.zoom;
        final float minZoom = this.minZoom;
        final float maxZoom = this.maxZoom;
        // Each call compounds on the previous zoom, so scaleFactor is a step, not a total.
        this.zoom = MathUtils.clampFloat(this.zoom * scaleFactor, minZoom, maxZoom);
        if (this.zoom != oldZoom) {
            PointF scaleCenter = this.scalePoint;
            scaleCenter.set(focusX, focusY);
            this.documentView.getPageMatrix(this.currentPage, this.matrix, true);
            // The focus is mapped into page coordinates to compare with the pinch start point.
            MatrixUtils.mapPointInverse(scaleCenter, this.matrix);

            // Pan distance is how far the pinch center moved in page space, mapped back to view
            // lengths; the vertical length is negated before use.
            final int dx = (int) MatrixUtils.mapLength(scaleCenter.x - this.downPoint.x, this.matrix);
            final int dy = (int) -MatrixUtils.mapLength(scaleCenter.y - this.downPoint.y, this.matrix);

            PageLayout layout = this.documentView.getPageLayout(this.currentPage);
            if (layout != null) {
                // The page is remeasured at its new zoom before being positioned.
                this.layoutPageWithSize(layout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                this.layoutPage(layout);
                layout.refreshRendering(false);
                ViewCompat.postInvalidateOnAnimation(this.documentView);
            }
            // A zero-length-duration pan that computeScroll applies to offsetX/offsetY on the next
            // frame.
            this.scroller.startScroll(this.offsetX, this.offsetY, dx, dy, 0);
            zoomed = true;
        } else {
            zoomed = true;
        }
        return zoomed;
    }

    /**
     * Ends the pinch: computeScroll clamps pan offsets again, and the page rerenders with
     * refreshRendering(true).
     */
    @Override
    public void handleScaleEnd(float zoomScale) {
        // Clearing zooming lets setSmoothScrolling snap again.
        this.zooming = false;
        PageLayout currentLayout = this.documentView.getPageLayout(this.currentPage);
        if (currentLayout != null) {
            currentLayout.refreshRendering(true);
        }
        this.scheduleLayout();
    }

    /**
     * newZoom is a factor applied to the current zoom before scrollToPage is called.
     */
    @Override
    public void zoomToPage(int x, int y, @IntRange(from = 0L) int pageIndex, float newZoom, long duration) {
        this.scrollToPage(x, y, pageIndex, this.zoom * newZoom, duration);
    }

    /**
     * Zooms to newZoom around page point (x, y), changing pages first when needed.
     */
    @Override
    public final void animateZoomToPage(final int x, final int y, @IntRange(from = 0L) final int pageIndex, final float newZoom, final long duration, final long delay) {
        boolean needsPageChange = this.currentPage != pageIndex;
        long scrollToPageDelayMs = 0;
        // A different page is shown without animation, and the zoom waits for delay so the switch
        // can complete.
        if (needsPageChange) {
            this.setPageVisible(pageIndex, false);
            scrollToPageDelayMs = delay;
        }
        // The runnable reads zoom when it runs, after any page switch has reset it to base.
        this.documentView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                PointF transformed = new PointF(x, y);
                MatrixUtils.mapPoint(transformed, PageScrollController.this.getPageMatrix(pageIndex, null));

                // Example: newZoom 3 with zoom 1.5 gives ratio 2, so a 1000x2000 view becomes a
                // 500x1000 rect centered on the mapped point.
                final float currentRatio = newZoom / PageScrollController.this.zoom;
                // Dividing by the ratio shrinks the target rect, which the animator then scales to
                // fill the view.
                final int roiWidth = (int) ((float) (PageScrollController.this.viewWidth) / currentRatio);
                final int roiHeight = (int) ((float) (PageScrollController.this.viewHeight) / currentRatio);

                float left = transformed.x - roiWidth / 2;
                float top = transformed.y - roiHeight / 2;
                float right = transformed.x + roiWidth / 2;
                float bottom = transformed.y + roiHeight / 2;

                RectF zoomRect = new RectF(left, top, right, bottom);
                PageScrollController.this.scheduleRectScroll(zoomRect, pageIndex, duration);
            }
        }, scrollToPageDelayMs);
    }

    /**
     * Maps a page-space rect to layout coordinates and animates to it, waiting 500 ms after a page
     * switch.
     */
    @Override
    public void animateToRect(@NonNull RectF rect, @IntRange(from = 0L) int pageIndex, long duration) {

        long scrollToPageDelay = 0;
        if (this.currentPage != pageIndex) {
            this.setPageVisible(pageIndex, false);
            // Delay leaves time for the page switch before the zoom starts.
            scrollToPageDelay = 500;
        }

        this.documentView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                RectF layoutZoomRect = new RectF();
                MatrixUtils.mapRect(rect, layoutZoomRect, PageScrollController.this.getPageMatrix(pageIndex, null));

                PageScrollController.this.scheduleRectScroll(layoutZoomRect, pageIndex, duration);
            }
        }, scrollToPageDelay);
    }

    /**
     * Shifts the pan by half the view size minus (x, y); e.g. x 800 in view width 1000 moves
     * offsetX by -300.
     */
    @Override
    public void scrollTo(int x, int y, int duration) {
        // Pan starts at the current offsets, so calls compose with any earlier pan.
        this.scroller.startScroll(this.offsetX, this.offsetY, -x + this.viewWidth / 2, -y + this.viewHeight / 2, duration);
        ViewCompat.postInvalidateOnAnimation(this.documentView);
    }

    /**
     * Animates over duration, clamping the rect to the current page's bounds.
     */
    @Override
    public final void scheduleRectScroll(@NonNull RectF rect, @IntRange(from = 0L) int pageIndex, long duration) {
        this.animateToRect(rect, this.currentPage, duration, true);
    }

    /**
     * Jumps immediately with no clamping.
     */
    @Override
    public final void scrollToRect(@NonNull RectF rect) {
        this.animateToRect(rect, this.currentPage, 0, false);
    }

    /**
     * Zooms so the rect's width fills the view: zoom 1, view 1000 and rect width 250 give newZoom
     * 4.
     */
    @Override
    public final void scrollToRectOnPage(@NonNull RectF rect, @IntRange(from = 0L) int pageIndex) {
        // The focus comes from the rect's screen span, shifted by the current offsets, against the
        // view bounds.
        final int left = PageZoomAnimator.calculateFocalPoint((int) rect.left + this.offsetX, (int) rect.right + this.offsetX, 0, this.viewWidth);
        final int top = PageZoomAnimator.calculateFocalPoint((int) rect.top + this.offsetY, (int) rect.bottom + this.offsetY, 0, this.viewHeight);
        final float newZoom = this.zoom * this.viewWidth / rect.width();
        this.zoomAnimator.animateZoom(left, top, this.zoom, newZoom);

    }

    @Override
    public boolean isFullyVisible() {
        return this.zooming;
    }

    /**
     * Zooms to the rect only when forced, when it is on another page, or when it is not fully
     * inside the viewport.
     */
    @Override
    public void animateToRectOnPage(@NonNull RectF rect, @IntRange(from = 0L) int pageIndex, long duration, boolean forceChange) {
        // Copied so the caller's rect stays in page coordinates.
        RectF layoutZoomRect = new RectF(rect);
        MatrixUtils.mapRect(layoutZoomRect, this.getPageMatrix(pageIndex, null));

        RectF visibleArea = getViewportRect();
        int visiblePage = Math.max(0, getCurrentPage());
        // getViewportRect is called again here, and its result is compared with the mapped rect.
        if (forceChange || pageIndex != visiblePage || !getViewportRect().contains(layoutZoomRect)) {
            float horizontalFit = (visibleArea.width() / layoutZoomRect.width());
            float verticalFit = (visibleArea.height() / layoutZoomRect.height());
            // A 10% margin; e.g. viewport width 1000 over rect width 400 gives 2.5, then 2.25.
            horizontalFit *= 0.9F;
            verticalFit *= 0.9F;
            float pageZoom = getPageScale(pageIndex);
            // The result is no larger than the page's current scale: scale 1.0 with fits 2.25 and
            // 2.7 stays 1.0.
            pageZoom = Math.min(pageZoom, Math.min(horizontalFit * pageZoom, verticalFit * pageZoom));
            // The floor is the larger of minZoom and base zoom, so this never zooms below base.
            float zoom = MathUtils.clampFloat(pageZoom, Math.max(getMinZoom(), getZoom()), getMaxZoom());
            final int centerX = (int) rect.centerX();
            final int centerY = (int) rect.centerY();
            // Centered on the original page-space rect, with a 100 ms delay if the page must
            // change first.
            animateZoomToPage(centerX, centerY, pageIndex, zoom, duration, 100L);
        }
    }

    /**
     * Moves visibleBounds to fit against the current page size and returns a shifted copy.
     */
    @Override
    @NonNull
    public RectF transformRect(@NonNull RectF visibleBounds) {
        RectF deltaBounds = new RectF(visibleBounds);
        final int height = getPageHeight(getCurrentPage());
        final int width = getPageWidth(getCurrentPage());

        final float dy;
        final float dx;
        // A page shorter than the bounds is centered: bounds height 1000 and page 600 put the top
        // at -200.
        if (height < visibleBounds.height()) {
            final int dh = (int) (visibleBounds.height() - height) / 2;
            dy = -(deltaBounds.top + dh);
        } else {
            // Otherwise the bounds keep their size but are pulled up to end at the page bottom:
            // top 300, bottom 1300, page 1200 gives dy -100, so 200..1200.
            dy = -Math.min(deltaBounds.top, Math.max(visibleBounds.bottom - height, 0));
        }

        if (width < visibleBounds.width()) {
            final int dw = (int) (visibleBounds.width() - width) / 2;
            dx = -(deltaBounds.left + dw);
        } else {
            dx = -Math.min(deltaBounds.left, Math.max(visibleBounds.right - width, 0));
        }

        deltaBounds.top += dy;
        deltaBounds.bottom += dy;
        deltaBounds.left += dx;
        deltaBounds.right += dx;

        return deltaBounds;
    }

    /**
     * Shifts rect by the current offsets, in place on the caller's object, and animates it to fill
     * the whole view.
     */
    private void animateToRect(@NonNull RectF rect, @IntRange(from = 0L) int pageIndex, long duration, boolean clampRect) {
        RectF finalRect = new RectF();
        RectF transformedRect = rect;
        finalRect.set(0, 0, this.viewWidth, this.viewHeight);
        // The rect moves from in-page to on-screen coordinates.
        transformedRect.left += this.offsetX;
        transformedRect.right += this.offsetX;
        transformedRect.top += this.offsetY;
        transformedRect.bottom += this.offsetY;

        // Clamps the rect into a box from min(offset, 0) to the larger of page and view size.
        if (clampRect) {
            final int pageLeft = Math.min(this.offsetX, 0);
            final int pageTop = Math.min(this.offsetY, 0);
            final int pageWidth = Math.max(getPageWidth(pageIndex), this.viewWidth);
            final int pageHeight = Math.max(getPageHeight(pageIndex), this.viewHeight);
            RectF clampBounds = new RectF(pageLeft, pageTop, pageWidth, pageHeight);
            ColorFilterUtils.clampRectInside(transformedRect, clampBounds);
        }
        // The zoom animator maps transformedRect onto finalRect, starting from the current zoom.
        this.zoomAnimator.animateToRect(finalRect, transformedRect, this.zoom, duration);
    }

    /** Returns true if the view is already scrolled to the page; otherwise optionally starts scrolling there. */
    private boolean alignToPage(@IntRange(from = 0L) int pageIndex, boolean scroll, boolean animate) {
        boolean atPage = false;
        // Distance from the view's scroll to the page's slot; zero on both axes means the view is
        // at the page.
        final int dx = this.getPageStartX(pageIndex) - this.documentView.getScrollX();
        final int dy = this.getPageStartY(pageIndex) - this.documentView.getScrollY();

        // Exact equality is needed; a 1px offset counts as not settled.
        if (dx == 0 && dy == 0) {
            atPage = true;
        } else if (scroll) {
            // 200 ms when animate is true, otherwise a jump on the next frame.
            this.overScroller.startScroll(this.documentView.getScrollX(), this.documentView.getScrollY(), dx, dy, animate ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(this.documentView);
        }

        return atPage;
    }

    /**
     * True when the current page is at or above base zoom and centered in every axis where it
     * fits; animate false means no motion starts.
     */
    final boolean isFittedToScreen() {
        return this.alignZoomed(false, true);
    }

    /** Returns true if the current page is already centered where it fits; otherwise optionally starts moving it there. */
    private boolean alignZoomed(final boolean animate, boolean smoothAnimation) {
        boolean centered = false;
        // A zoom below base by more than 0.01 never counts as centered; e.g. 0.995 against 1.0 is
        // treated as base.
        if (this.zoom + 0.01f < this.getZoom()) {
            if (animate) {
                // Zooms back out to the whole page's rect, or to a thin band through its middle
                // when fitToPage is false.
                RectF pageRect = this.document.getPageSize(this.currentPage).toRect();
                if (!this.fitToPage) {
                    RectF docBounds = pageRect;
                    // Unless pages fit the screen, a narrow band across the page's vertical centre is
                    // used instead, so the page comes back at its full width.
                    pageRect = new RectF(pageRect.left, 1.0f + (docBounds.bottom + docBounds.top) / 2.0f, pageRect.right, (docBounds.top + docBounds.bottom) / 2.0f - 1.0f);
                }
                this.animateToRect(pageRect, this.currentPage, smoothAnimation ? 200 : 0);
            }
        } else {
            int finalX;
            int finalY;

            // In each axis a page that fits must be centered (page 800 in view 1000 needs offset
            // 100), while a larger page accepts any offset.
            int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);
            int pageHeight = (int) (this.pageSizes.get(this.currentPage).height * this.zoom);

            int pageLeft = this.offsetX;
            int pageTop = this.offsetY;

            // Equal sizes count as fitting, so the offset must be 0.
            if (pageWidth <= this.viewWidth) {
                finalX = (this.viewWidth - pageWidth) / 2;
            } else {
                finalX = pageLeft;
            }

            if (pageHeight <= this.viewHeight) {
                finalY = (this.viewHeight - pageHeight) / 2;
            } else {
                finalY = pageTop;
            }

            // Moves only on a mismatch, and only when animate is set.
            if (pageLeft == finalX && pageTop == finalY) {
                centered = true;
            } else if (animate) {
                this.scroller.startScroll(pageLeft, pageTop, finalX - pageLeft, finalY - pageTop, smoothAnimation ? 200 : 0);
                ViewCompat.postInvalidateOnAnimation(this.documentView);
            }
        }

        return centered;
    }

    /**
     * Pan range of offsetX: page width 1500 in view 1000 gives -500..0; page width 800 gives
     * 0..200.
     */
    final int getMinScrollX() {
        int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);
        return Math.min(this.viewWidth - pageWidth, 0);
    }

    /**
     * Upper pan limit; nonzero only when the page is narrower than the view.
     */
    final int getMaxScrollX() {
        int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);
        return Math.max(this.viewWidth - pageWidth, 0);
    }

    final int getMinScrollY() {
        int pageHeight = (int) (this.pageSizes.get(this.currentPage).height * this.zoom);
        return Math.min(this.viewHeight - pageHeight, 0);
    }

    final int getMaxScrollY() {
        int pageHeight = (int) (this.pageSizes.get(this.currentPage).height * this.zoom);
        return Math.max(this.viewHeight - pageHeight, 0);
    }

    /**
     * Makes pageIndex current at base zoom and returns the previous page to its base size.
     */
    final void goToPage(@IntRange(from = -1L) int pageIndex) {
        // -1 marks no current page and is treated as the first page.
        if (pageIndex == -1){
            pageIndex = 0;
        }

        // Zoom resets before offsets are read so positions use base zoom.
        this.zoom = this.getZoom();
        // currentPage is still the old value here, so a new page gets its non-current resting
        // position; goToPage with the current index keeps its existing offsets.
        this.offsetX = this.getPageLeft(pageIndex) - this.getPageStartX(pageIndex);
        this.offsetY = this.getPageTop(pageIndex) - this.getPageStartY(pageIndex);
        // Only now does getPageWidth/Height treat pageIndex as current.
        this.currentPage = pageIndex;
        // The old page is now non-current, so it is measured and placed at base zoom.
        final PageLayout previous = this.documentView.getPageLayout(this.lastPage);
        if (previous != null) {
            this.layoutPageWithSize(previous, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            this.layoutPage(previous);
        }
        this.lastPage = this.currentPage;
    }
}
