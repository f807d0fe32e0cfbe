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
 * Shared page-by-page scrolling and zooming. Two positions are tracked separately: the view scroll
 * (overScroller) picks the page, and offsetX/offsetY (scroller) place the current page inside its
 * slot, so zoom and pan affect only the current page.
 */
abstract class PageScrollController extends PageLayoutController {
    boolean touching;
    float zoom;
    int startScrollX;
    int startScrollY;
    private final PointF downPoint = new PointF();
    private final PointF scalePoint = new PointF();
    private final Matrix matrix = new Matrix();
    int currentPage = 0;
    boolean pageSettled = true;
    private int lastPage = 0;
    private boolean snapping = false;
    OverScroller overScroller;
    Scroller scroller;
    private PageZoomAnimator zoomAnimator;
    int offsetX;
    int offsetY;

    PageScrollController(@NonNull final DocumentView view, final int viewWidth, final int viewHeight, final float minZoom, final float maxZoom, final int pageGap, final boolean forceFit) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, pageGap, forceFit);

        final Context context = view.getContext();
        this.overScroller = new OverScroller(context, new LinearInterpolator());
        this.scroller = new Scroller(context, new LinearInterpolator());

        this.zoomAnimator = new PageZoomAnimator(view, this);

        // Centres the unscaled first page; goToPage in the subclasses recomputes this with the
        // base zoom.
        this.offsetX = (int) Math.max((viewWidth - this.pageSizes.get(this.currentPage).width * 1.0f) / 2.0f, 0.0f);
        this.offsetY = (int) Math.max((viewHeight - this.pageSizes.get(this.currentPage).height * 1.0f) / 2.0f, 0.0f);
    }

    public int getScaledPageWidth(@IntRange(from = 0L) int pageIndex) {
        int scaledWidth;
        if (pageIndex == this.currentPage) {
            scaledWidth = (int) (this.pageSizes.get(pageIndex).width * this.zoom);
        } else {
            scaledWidth = (int) (this.pageSizes.get(pageIndex).width * this.baseZoom);
        }

        return scaledWidth;
    }

    @Override
    public int getScaledPageHeight(@IntRange(from = 0L) int pageIndex) {
        int scaledHeight;
        if (pageIndex == this.currentPage) {
            scaledHeight = (int) (this.pageSizes.get(pageIndex).height * this.zoom);
        } else {
            scaledHeight = (int) (this.pageSizes.get(pageIndex).height * this.baseZoom);
        }

        return scaledHeight;
    }

    @Override
    public int getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public void measurePage(@NonNull PageLayout layout, int widthMode, int heightMode) {
        // The page index is read from the layout state's rotation field; measure and layout rely
        // on it holding the index.
        int pageIndex = layout.getState().rotation;
        final int width = this.getScaledPageWidth(pageIndex);
        final int height = this.getScaledPageHeight(pageIndex);
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, widthMode), View.MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    @Override
    public void layoutPage(@NonNull PageLayout layout) {
        int pageIndex = layout.getState().rotation;
        final int l = this.getPageLeft(pageIndex);
        final int t = this.getPageTop(pageIndex);
        final int r = l + this.getScaledPageWidth(pageIndex);
        final int b = t + this.getScaledPageHeight(pageIndex);
        layout.layout(l, t, r, b);
    }

    @Override
    public void scrollToPage(@IntRange(from = 0L) int pageIndex) {
        // Jumps of up to two pages animate; farther jumps move instantly.
        this.scrollToPageAnimated(pageIndex, Math.abs(pageIndex - this.currentPage) <= 2);
    }

    @Override
    public void scrollToPageAnimated(@IntRange(from = 0L) int pageIndex, boolean smoothScroll) {
        this.goToPage(pageIndex);
        // If the view is already on that page only the zoom and pan are reset; otherwise the view
        // scroll is moved, clamped to the first and last slot.
        if (this.alignToPage(pageIndex, false, true)) {
           this.alignZoomed(true, true);
        } else {
            final int startX = this.overScroller.getCurrX();
            final int startY = this.overScroller.getCurrY();
            final int endX = MathUtils.clamp(this.getPageStartX(pageIndex), 0, this.getLastPageStartX());
            final int endY = MathUtils.clamp(this.getPageStartY(pageIndex), 0, this.getLastPageStartY());

            this.overScroller.startScroll(startX, startY, endX - startX, endY - startY, smoothScroll ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(this.view);
        }
    }

    @Override
    public int getPageLeft(@IntRange(from = 0L) int pageIndex) {
        float baseScaledWidth = this.pageSizes.get(pageIndex).width;
        int pageLeft = 0;
        if (pageIndex == this.currentPage) {
            pageLeft = this.offsetX;
        } else {
            pageLeft = (int) Math.max((this.viewWidth - baseScaledWidth * this.baseZoom) / 2.0f, 0.0f);
        }

        return getPageStartX(pageIndex) + pageLeft;
    }

    @Override
    public int getPageTop(@IntRange(from = 0L) int pageIndex) {
        float baseScaledHeight = this.pageSizes.get(pageIndex).height;
        int pageTop = 0;
        if (pageIndex == this.currentPage) {
            pageTop = this.offsetY;
        } else {
            pageTop = (int) Math.max((this.viewHeight - baseScaledHeight * this.baseZoom) / 2.0f, 0.0f);
        }

        return getPageStartY(pageIndex) + pageTop;
    }

    @Override
    public Size getPageSize(@IntRange(from = 0L) int pageIndex) {
        return this.pageSizes.get(pageIndex);
    }

    @Override
    public float getPageZoom(@IntRange(from = 0L) int pageIndex) {
        return (this.currentPage == pageIndex) ? this.zoom : this.baseZoom;
    }


    @Override
    public boolean onScrollStart() {
        this.touching = false;
        this.scrolling = true;
        this.overScroller.forceFinished(true);

        this.startScrollX = this.view.getScrollX();
        this.startScrollY = this.view.getScrollY();

        return true;
    }

    @Override
    public void onScrollEnd(boolean mustSettle) {
        if (mustSettle) {
            if (this.zoomAnimator.isFinished()) {
                this.snapping = false;
            }
            this.scrolling = false;
            this.refreshPages();
        }
    }

    @Override
    public boolean onDoubleTap(int x, int y) {
        boolean handled;
        if (this.pageSettled) {
            this.scrolling = false;
            PageLayout currentLayout = this.view.getPageLayout(this.currentPage);
            if (currentLayout != null && this.zoom == this.baseZoom) {
                // Converts the tap to page-local coordinates, relative to the page's top-left.
                RectF convertedPoint = currentLayout.getZoomRectAt(this.view.getScrollX() + x - this.getPageLeft(this.currentPage), this.view.getScrollY() + y - this.getPageTop(this.currentPage));
                if (convertedPoint != null) {
                    this.scrollToRectOnPage(convertedPoint, this.currentPage);
                    handled = true;
                    return handled;
                }
            }
            // A double tap on a zoomed page animates back to base zoom; on an unzoomed page it
            // zooms in 2.5 times around the tap.
            if (this.zoom != this.baseZoom) {
                float scaledWidth = this.pageSizes.get(this.currentPage).width;
                float scaledHeight = this.pageSizes.get(this.currentPage).height;
                int pageLeft = this.offsetX;
                int pageTop = this.offsetY;
                float pageLeftMaxZoom = (this.viewWidth - scaledWidth) / 2.0f;
                float pageTopMaxZoom = (this.viewHeight - scaledHeight) / 2.0f;
                int maxZoomLeft = PageZoomAnimator.calculateFocalPoint((int) pageLeftMaxZoom, (int) (pageLeftMaxZoom + scaledWidth), pageLeft, (int) (scaledWidth * this.zoom + pageLeft));
                int maxZoomRight = PageZoomAnimator.calculateFocalPoint((int) pageTopMaxZoom, (int) (pageTopMaxZoom + scaledHeight), pageTop, (int) (pageTop + scaledHeight * this.zoom));

                float xOffset = scaledHeight > this.viewHeight ? y : maxZoomRight;
                this.zoomAnimator.animateZoom(maxZoomLeft, xOffset, this.zoom, this.baseZoom);
            } else {
                final float zoom = this.zoom * 2.5f;
                // Scales the margin so the zoomed page does not leave a gap; e.g. zoom 2.5 gives
                // factor 2.5 / 1.5, about 1.67.
                final int offsetX = (int) (this.offsetX * (zoom / (zoom - 1.0f)));
                final int maxOffsetX = this.viewWidth - offsetX;
                // If the margins overlap, the zoom centres on the view instead of the tap.
                final int centerX = (offsetX >= maxOffsetX) ? this.viewWidth / 2 : MathUtils.clamp(x, offsetX, maxOffsetX);

                final int offsetY = (int) (this.offsetY * (zoom / (zoom - 1.0f)));
                final int maxOffsetY = this.viewHeight - offsetY;
                final int centerY = (offsetY >= maxOffsetY) ? this.viewHeight / 2 : MathUtils.clamp(y, offsetY, maxOffsetY);

                this.zoomAnimator.animateZoom(centerX, centerY, this.zoom, zoom);
            }
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean computeScroll() {
        boolean computed = true;
        if (this.overScroller.computeScrollOffset()) {
            int scrollX = this.overScroller.getCurrX();
            int scrollY = this.overScroller.getCurrY();

            // The view scroll never goes before the first slot or past the last slot start.
            scrollX = MathUtils.clamp(scrollX, 0, this.getLastPageStartX());
            scrollY = MathUtils.clamp(scrollY, 0, this.getLastPageStartY());

            this.view.scrollTo(scrollX, scrollY);

            final int pageIndex = this.findPageAt(scrollX, scrollY);
            this.view.updateCurrentPage(pageIndex);
        } else {
            int scrollX = this.view.getScrollX();
            int scrollY = this.view.getScrollY();
            final int pageIndex = this.findPageAt(scrollX, scrollY);
            // After the strip scroll stops, a new page becomes current only once the view rests
            // exactly on its slot; goToPage resets its zoom to base.
            this.pageSettled = this.alignToPage(pageIndex, false, true);
            if (this.pageSettled && this.currentPage != pageIndex) {
                this.goToPage(pageIndex);
                this.view.updateVisiblePages();
                ViewCompat.postInvalidateOnAnimation(this.view);
                computed = false;
            } else {
                this.view.updateVisiblePages();
                // Pan offsets advance only while settled; outside a snap they are clamped to the
                // page's pan range.
                if (this.scroller.computeScrollOffset() && this.pageSettled) {
                    if (this.snapping) {
                        this.offsetX = this.scroller.getCurrX();
                        this.offsetY = this.scroller.getCurrY();
                    } else {
                        this.offsetX = MathUtils.clamp(this.scroller.getCurrX(), this.getMinScrollX(), this.getMaxScrollX());
                        this.offsetY = MathUtils.clamp(this.scroller.getCurrY(), this.getMinScrollY(), this.getMaxScrollY());
                    }
                    PageLayout layout = this.view.getPageLayout(this.currentPage);
                    if (layout != null) {
                        this.layoutPage(layout);
                    }
                } else {
                    computed = false;
                }
            }
        }

        return computed;
    }

    @Override
    public void onSettle() {
        this.settleToPage(true);
    }

    @Override
    public void settleToPage(boolean smoothScroll) {
        final boolean scrolledPage = this.computeScroll();
        final boolean fitOnScreen = !this.alignZoomed(false, true);
        // Snapping to a page happens only when no strip scroll is active or the page already fits,
        // and no snap or touch scroll is running.
        if ((!scrolledPage || fitOnScreen) && !this.snapping && !this.scrolling) {
            this.pageSettled = this.alignToPage(this.findPageAt(this.view.getScrollX(), this.view.getScrollY()), true, smoothScroll);
            this.alignZoomed(!this.snapping, smoothScroll);
        }
    }

    @Override
    public boolean onDown(float size, float x, float y) {
        this.touching = true;
        final int pageIndex = this.currentPage;
        // Snapping is true when the view rests on the current page's slot, which lets a following
        // pinch skip offset clamping.
        this.snapping = this.alignToPage(pageIndex, false, true);
        this.downPoint.set(x, y);
        this.view.getPageMatrix(pageIndex, this.matrix, true);
        // The down point is kept in page coordinates so onScale can pan by how far the pinch
        // centre moved.
        MatrixUtils.invertMapPoint(this.downPoint, this.matrix);
        return this.snapping;
    }

    @Override
    public boolean onScale(float scaleFactor, float startX, float startY) {
        boolean zoomed;
        final float oldZoom = this.zoom;
        final float minZoom = this.minZoom;
        final float maxZoom = this.maxZoom;
        // Zoom is clamped to the min and max zoom; the method reports the gesture handled even
        // when the zoom did not change.
        this.zoom = MathUtils.clamp(this.zoom * scaleFactor, minZoom, maxZoom);
        if (this.zoom != oldZoom) {
            PointF scaleCenter = this.scalePoint;
            scaleCenter.set(startX, startY);
            this.view.getPageMatrix(this.currentPage, this.matrix, true);
            MatrixUtils.invertMapPoint(scaleCenter, this.matrix);

            final int dx = (int) MatrixUtils.mapLength(scaleCenter.x - this.downPoint.x, this.matrix);
            final int dy = (int) -MatrixUtils.mapLength(scaleCenter.y - this.downPoint.y, this.matrix);

            PageLayout layout = this.view.getPageLayout(this.currentPage);
            if (layout != null) {
                this.measurePage(layout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                this.layoutPage(layout);
                layout.refreshRendering(false);
                ViewCompat.postInvalidateOnAnimation(this.view);
            }
            this.scroller.startScroll(this.offsetX, this.offsetY, dx, dy, 0);
            zoomed = true;
        } else {
            zoomed = true;
        }
        return zoomed;
    }

    @Override
    public void onScaleEnd(float scaleFactor) {
        this.snapping = false;
        PageLayout currentLayout = this.view.getPageLayout(this.currentPage);
        if (currentLayout != null) {
            currentLayout.refreshRendering(true);
        }
        this.refreshPages();
    }

    @Override
    public void zoomToPoint(int x, int y, @IntRange(from = 0L) int pageIndex, float newZoom, long duration) {
        this.zoomToPointInternal(x, y, pageIndex, this.zoom * newZoom, duration);
    }

    @Override
    protected final void zoomToPointAnimated(final int x, final int y, @IntRange(from = 0L) final int pageIndex, final float newZoom, final long duration, final long delay) {
        boolean needsPageChange = this.currentPage != pageIndex;
        long scrollToPageDelayMs = 0;
        if (needsPageChange) {
            this.scrollToPageAnimated(pageIndex, false);
            scrollToPageDelayMs = delay;
        }
        this.view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                PointF transformed = new PointF(x, y);
                MatrixUtils.mapPoint(transformed, PageScrollController.this.getPageTransformation(pageIndex, null));

                final float currentRatio = newZoom / PageScrollController.this.zoom;
                final int roiWidth = (int) ((float) (PageScrollController.this.viewWidth) / currentRatio);
                final int roiHeight = (int) ((float) (PageScrollController.this.viewHeight) / currentRatio);

                float left = transformed.x - roiWidth / 2;
                float top = transformed.y - roiHeight / 2;
                float right = transformed.x + roiWidth / 2;
                float bottom = transformed.y + roiHeight / 2;

                RectF zoomRect = new RectF(left, top, right, bottom);
                PageScrollController.this.zoomToRectInternal(zoomRect, pageIndex, duration);
            }
        }, scrollToPageDelayMs);
    }

    @Override
    public void scrollToRect(@NonNull RectF rect, @IntRange(from = 0L) int pageIndex, long duration) {

        long scrollToPageDelay = 0;
        if (this.currentPage != pageIndex) {
            this.scrollToPageAnimated(pageIndex, false);
            // Waits 500 ms for the page change before zooming to the rectangle.
            scrollToPageDelay = 500;
        }

        this.view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                RectF layoutZoomRect = new RectF();
                MatrixUtils.mapRect(rect, layoutZoomRect, PageScrollController.this.getPageTransformation(pageIndex, null));

                PageScrollController.this.zoomToRectInternal(layoutZoomRect, pageIndex, duration);
            }
        }, scrollToPageDelay);
    }

    @Override
    public void scrollByOffset(int dx, int dy, int duration) {
        this.scroller.startScroll(this.offsetX, this.offsetY, -dx + this.viewWidth / 2, -dy + this.viewHeight / 2, duration);
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    @Override
    protected final void zoomToRectInternal(@NonNull RectF rect, @IntRange(from = 0L) int pageIndex, long duration) {
        this.animateToRect(rect, this.currentPage, duration, true);
    }

    @Override
    protected final void scrollToRect(@NonNull RectF rect) {
        this.animateToRect(rect, this.currentPage, 0, false);
    }

    @Override
    protected final void scrollToRectOnPage(@NonNull RectF rect, @IntRange(from = 0L) int currentPage) {
        final int left = PageZoomAnimator.calculateFocalPoint((int) rect.left + this.offsetX, (int) rect.right + this.offsetX, 0, this.viewWidth);
        final int top = PageZoomAnimator.calculateFocalPoint((int) rect.top + this.offsetY, (int) rect.bottom + this.offsetY, 0, this.viewHeight);
        // Zooms so the rectangle's width fills the view width.
        final float newZoom = this.zoom * this.viewWidth / rect.width();
        this.zoomAnimator.animateZoom(left, top, this.zoom, newZoom);

    }

    @Override
    public boolean isSnapping() {
        return this.snapping;
    }

    @Override
    public void zoomToRectAnimated(@NonNull RectF rect, @IntRange(from = 0L) int pageIndex, long duration, boolean forceChange) {
        RectF layoutZoomRect = new RectF(rect);
        MatrixUtils.mapRectInPlace(layoutZoomRect, this.getPageTransformation(pageIndex, null));

        RectF visibleArea = getVisibleRect();
        int viewPort = Math.max(0, getCurrentPage());
        // Zooms only when forced, on another page, or when the target is not fully visible; the
        // result keeps a 10 percent margin and is never below base zoom.
        if (forceChange || pageIndex != viewPort || !getVisibleRect().contains(layoutZoomRect)) {
            float horizontalFit = (visibleArea.width() / layoutZoomRect.width());
            float verticalFit = (visibleArea.height() / layoutZoomRect.height());
            horizontalFit *= 0.9F;
            verticalFit *= 0.9F;
            float pageZoom = getPageZoom(pageIndex);
            pageZoom = Math.min(pageZoom, Math.min(horizontalFit * pageZoom, verticalFit * pageZoom));
            float zoom = MathUtils.clamp(pageZoom, Math.max(getMinZoom(), getBaseZoom()), getMaxZoom());
            final int centerX = (int) rect.centerX();
            final int centerY = (int) rect.centerY();
            zoomToPointAnimated(centerX, centerY, pageIndex, zoom, duration, 100L);
        }
    }

    @Override
    @NonNull
    public RectF clampToBounds(@NonNull RectF visibleBounds) {
        RectF deltaBounds = new RectF(visibleBounds);
        final int height = getScaledPageHeight(getCurrentPage());
        final int width = getScaledPageWidth(getCurrentPage());

        final float dy;
        final float dx;
        if (height < visibleBounds.height()) {
            final int dh = (int) (visibleBounds.height() - height) / 2;
            dy = -(deltaBounds.top + dh);
        } else {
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

    private void animateToRect(@NonNull RectF rect, @IntRange(from = 0L) int pageIndex, long duration, boolean clampRect) {
        RectF finalRect = new RectF();
        RectF transformedRect = rect;
        finalRect.set(0, 0, this.viewWidth, this.viewHeight);
        // Changes the caller's rectangle, since transformedRect is the same object as rect.
        transformedRect.left += this.offsetX;
        transformedRect.right += this.offsetX;
        transformedRect.top += this.offsetY;
        transformedRect.bottom += this.offsetY;

        if (clampRect) {
            final int pageLeft = Math.min(this.offsetX, 0);
            final int pageTop = Math.min(this.offsetY, 0);
            final int pageWidth = Math.max(getScaledPageWidth(pageIndex), this.viewWidth);
            final int pageHeight = Math.max(getScaledPageHeight(pageIndex), this.viewHeight);
            RectF clampBounds = new RectF(pageLeft, pageTop, pageWidth, pageHeight);
            ColorFilterUtils.constrainRect(transformedRect, clampBounds);
        }
        this.zoomAnimator.animateToRect(finalRect, transformedRect, this.zoom, duration);
    }

    /** Returns true if the view is already scrolled to the page; otherwise optionally starts scrolling there. */
    private boolean alignToPage(@IntRange(from = 0L) int pageIndex, boolean smoothScroll, boolean center) {
        boolean zoomedToPage = false;
        final int dx = this.getPageStartX(pageIndex) - this.view.getScrollX();
        final int dy = this.getPageStartY(pageIndex) - this.view.getScrollY();

        if (dx == 0 && dy == 0) {
            zoomedToPage = true;
        } else if (smoothScroll) {
            this.overScroller.startScroll(this.view.getScrollX(), this.view.getScrollY(), dx, dy, center ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(this.view);
        }

        return zoomedToPage;
    }

    final boolean isFittedToScreen() {
        return this.alignZoomed(false, true);
    }

    /** Returns true if the current page is already centered where it fits; otherwise optionally starts moving it there. */
    private boolean alignZoomed(final boolean smoothScroll, boolean fitScreen) {
        boolean zoomedToFit = false;
        // The 0.01 tolerance keeps float noise around base zoom from counting as zoomed out.
        if (this.zoom + 0.01f < this.baseZoom) {
            if (smoothScroll) {
                RectF pageRect = this.document.getPageSize(this.currentPage).toRect();
                if (!this.pageBoundsValid) {
                    RectF docBounds = this.getDocumentBounds();
                    // If page bounds are not valid, a narrow band around the document's vertical
                    // centre is used instead.
                    pageRect = new RectF(pageRect.left, 1.0f + (docBounds.bottom + docBounds.top) / 2.0f, pageRect.right, (docBounds.top + docBounds.bottom) / 2.0f - 1.0f);
                }
                this.scrollToRect(pageRect, this.currentPage, fitScreen ? 200 : 0);
            }
        } else {
            int finalX;
            int finalY;

            int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);
            int pageHeight = (int) (this.pageSizes.get(this.currentPage).height * this.zoom);

            int pageLeft = this.offsetX;
            int pageTop = this.offsetY;

            // An axis where the page fits is centred; on an axis where it overflows the current
            // pan is kept.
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

            if (pageLeft == finalX && pageTop == finalY) {
                zoomedToFit = true;
            } else if (smoothScroll) {
                this.scroller.startScroll(pageLeft, pageTop, finalX - pageLeft, finalY - pageTop, fitScreen ? 200 : 0);
                ViewCompat.postInvalidateOnAnimation(this.view);
            }
        }

        return zoomedToFit;
    }

    final int getMinScrollX() {
        int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);
        // Pan range: negative down to viewWidth - pageWidth when the page is wider, otherwise 0 up
        // to the centring slack.
        return Math.min(this.viewWidth - pageWidth, 0);
    }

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
     * Resets zoom to base and recomputes offsets with the new page as current, then lays out the
     * previous page again at base size.
     */
    final void goToPage(@IntRange(from = -1L) int pageIndex) {
        if (pageIndex == -1){
            pageIndex = 0;
        }

        this.zoom = this.baseZoom;
        // Offsets are computed before currentPage changes, so getPageLeft places the page as a
        // non-current page.
        this.offsetX = this.getPageLeft(pageIndex) - this.getPageStartX(pageIndex);
        this.offsetY = this.getPageTop(pageIndex) - this.getPageStartY(pageIndex);
        this.currentPage = pageIndex;
        final PageLayout previous = this.view.getPageLayout(this.lastPage);
        if (previous != null) {
            this.measurePage(previous, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            this.layoutPage(previous);
        }
        this.lastPage = this.currentPage;
    }
}
