/*
 * Abstract base for document layouts that place a PdfDocument's pages inside a DocumentView.
 * Subclasses supply page geometry, scrolling, zooming and gesture handling, while this class holds
 * the view size, zoom limits and page spacing, and derives viewport rects and page matrices from
 * those abstract methods. setViewSize and scheduleLayout share a 50 ms main-thread debounce, so
 * onLayoutSettled runs once after a burst of calls. The viewport can be captured as a Parcelable
 * ViewportState and later handed to restoreViewportState, which defers the actual scroll to a task
 * posted on the view.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

public abstract class BaseDocumentLayout {

    /**
     * A cold Completable: each subscribe starts a fresh 50 ms timer that completes on the main
     * thread, so a single instance can be reused by every scheduleLayout call.
     */
    private final Completable debounceTimer;
    private final Action debounceAction;
    @NonNull protected final DocumentView documentView;
    @NonNull protected final PdfDocument document;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * The documentView's left and top at the previous setViewSize call, kept so the next call can
     * tell how far the view itself moved.
     */
    @IntRange(from = 0) protected int lastLeft = 0;
    @IntRange(from = 0) protected int lastTop = 0;
    protected final float zoom;
    protected final float minZoom;
    protected final float maxZoom;
    protected final int   pageSpacing;
    /**
     * The offsets between the view's current and previous left/top, as computed in setViewSize.
     */
    protected int         scrollDeltaX = 0;
    protected int         scrollDeltaY = 0;
    protected boolean layoutPending = false;
    /** Viewport state that is currently being restored, or {@code null}. */
    @Nullable protected ViewportState cachedState = null;
    /**
     * The pending debounce timer, if any; scheduleLayout disposes it before starting a new one.
     */
    @Nullable public       Disposable debounceSubscription = null;

    public abstract int getPageHeight(@IntRange(from = 0) int pageIndex);

    {
        // The instance initializer runs before any constructor body, so the timer and action exist
        // before a subclass can call scheduleLayout.
        this.debounceTimer = Completable.timer(50L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
        this.debounceAction = new Action() {
            @Override
            public final void run() {
                onLayoutSettled();
            }
        };
    }

    public abstract void onLayoutSettled();

    public abstract int getPageIndexAt(int x, int y);

    public abstract void handleScaleEnd(float zoomScale);

    /**
     * Scroll to a specified position within a document.
     */
    public abstract void scrollTo(int x, int y, int durationMs);

    public abstract void zoomToPage(int x, int y, @IntRange(from = 0) int pageIndex, float zoom, long durationMs);

    public abstract void animateZoomToPage(int x, int y, @IntRange(from = 0) int pageIndex, float zoom,
                                           long durationMs, long delayMs);

    public abstract void setPageVisible(@IntRange(from = 0) int pageIndex, boolean animate);

    public abstract void scrollToRect(@NonNull RectF rect);

    public abstract void scrollToRectOnPage(@NonNull RectF rect, @IntRange(from = 0) int pageIndex);

    public abstract void animateToRect(@NonNull RectF rectOnScreen, @IntRange(from = 0) int pageIndex, long durationMs);

    public abstract void animateToRectOnPage(@NonNull RectF rectOnPage, @IntRange(from = 0) int pageIndex,
                                             long durationMs, boolean force);

    public abstract boolean isFullyVisible();

    @IntRange(from = -1)
    public abstract int getCurrentPage();

    public abstract void layoutPage(@NonNull PageLayout pageLayout);

    public abstract void layoutPageWithSize(@NonNull PageLayout pageLayout, int width, int height);

    public abstract int getHorizontalScrollRange();

    public abstract int getVerticalScrollRange();

    public abstract int getHorizontalScrollOffset();

    public abstract int getVerticalScrollOffset();

    public final int getViewWidth() {
        return this.viewWidth;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final float getZoom() {
        return this.zoom;
    }

    public final float getMinZoom() {
        return this.minZoom;
    }

    public final float getMaxZoom() {
        return this.maxZoom;
    }

    public abstract void setTouchEnabled(boolean enabled);

    public abstract boolean handleZoomGesture(float scaleFactor, float focusX, float focusY);

    public abstract boolean handleScaleGesture(float scaleFactor, float focusX, float focusY);

    public abstract boolean handleDoubleTap(int x, int y);

    @IntRange(from = -1)
    public abstract int getFacingPage(@IntRange(from = -1) int pageIndex);

    @NonNull
    public RectF getViewportRect() {
        return getCurrentPageRect();
    }

    /**
     * Returns the viewport expressed relative to the given page's top-left corner. For example,
     * with scrollX 300, getPageLeft 100 and a 1080 px wide view, left is 200 and right is 1280.
     * The rect keeps the view size, not the page size.
     */
    @NonNull
    protected final RectF getPageRect(@IntRange(from = 0) int pageIndex) {
        RectF rect = new RectF();
        rect.left = (float) (this.documentView.getScrollX() - getPageLeft(pageIndex));
        rect.top = (float) (this.documentView.getScrollY() - getPageTop(pageIndex));
        rect.right = rect.left + ((float) this.viewWidth);
        rect.bottom = rect.top + ((float) this.viewHeight);
        return rect;
    }

    @NonNull
    public final RectF getCurrentPageRect() {
        return getPageRect(getCurrentPage());
    }

    /**
     * The current page's viewport rect is passed through that page's matrix, giving the rect whose
     * coordinates use the page's PDF units and Y direction.
     */
    @NonNull
    public final RectF getCurrentPageScreenRect() {
        RectF rect = getCurrentPageRect();
        MatrixUtils.mapRect(rect, getPageMatrix(getCurrentPage(), null));
        return rect;
    }

    public abstract float getPageScale(@IntRange(from = 0) int pageIndex);

    /**
     * When a matrix is passed in, it is reset and reused, which saves an allocation; otherwise a
     * new one is returned.
     */
    public final Matrix getPageMatrix(@IntRange(from = 0) int pageIndex, @Nullable Matrix matrix) {
        Matrix result;
        if (matrix != null) {
            matrix.reset();
            result = matrix;
        } else {
            result = new Matrix();
        }
        int pageHeight = getPageHeight(pageIndex);
        // The scale is the page's laid-out height divided by its PDF height, and the negative Y
        // scale flips the axis, translated back by that same height.
        float scale = ((float) pageHeight) / this.document.getPageSize(pageIndex).height;
        result.setScale(scale, -scale);
        // Worked example: a page laid out 1000 px tall with a PDF height of 500 gives scale 2, so
        // y 0 maps to 1000 and y 500 maps to 0.
        result.postTranslate(0.0f, (float) pageHeight);
        return result;
    }

    /**
     * The view's own movement since the last call is added to the viewport so the visible content
     * stays in place; then the viewport is resized and scrolled to. For example, if the view's top
     * moved from 0 to 50, the viewport top shifts down by 50.
     */
    public final void setViewSize(int viewWidth, int viewHeight) {
        this.scrollDeltaX = this.documentView.getLeft() - this.lastLeft;
        this.scrollDeltaY = this.documentView.getTop() - this.lastTop;
        this.lastLeft = this.documentView.getLeft();
        this.lastTop = this.documentView.getTop();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        RectF viewportRect = getViewportRect();
        viewportRect.left += (float) this.scrollDeltaX;
        viewportRect.top += (float) this.scrollDeltaY;
        viewportRect.right = viewportRect.left + ((float) this.viewWidth);
        viewportRect.bottom = viewportRect.top + ((float) this.viewHeight);
        // scrollToRect runs before layoutPending is cleared and the debounce is restarted, so
        // onLayoutSettled sees the scrolled position.
        scrollToRect(viewportRect);
        this.layoutPending = false;
        scheduleLayout();
    }

    public abstract void showPage(@IntRange(from = 0) int page);

    public abstract boolean scrollBy(int x, int y);

    @NonNull
    public abstract RectF transformRect(@NonNull RectF rectInScreenCoordinates);

    public abstract void scheduleRectScroll(@NonNull final RectF rectInPageCoordinates, @IntRange(from = 0) final int page, final long scrollDuration);

    /**
     * Repeated calls within 50 ms cancel the earlier timer, so onLayoutSettled runs only once, 50
     * ms after the last call.
     */
    protected final void scheduleLayout() {
        if (this.debounceSubscription != null && !this.debounceSubscription.isDisposed()) {
            this.debounceSubscription.dispose();
        }
        this.debounceSubscription = this.debounceTimer.subscribe(this.debounceAction);
    }

    public abstract boolean fling(int velocityX, int velocityY);

    public abstract void setSmoothScrolling(boolean smooth);

    public abstract int getPageLeft(@IntRange(from = 0) int pageIndex);

    public abstract int getPageTop(@IntRange(from = 0) int pageIndex);

    /**
     * While a restore is in progress, the saved state is returned unchanged rather than one built
     * from the half-restored layout. The zoom stored in a new state is the current page's
     * getPageScale.
     */
    @NonNull
    public final ViewportState getViewportState() {
        if (this.cachedState != null) {
            return this.cachedState;
        }
        return new ViewportState(getCurrentPageScreenRect(), getCurrentPage(), getPageScale(getCurrentPage()));
    }

    public abstract int getPageRotation(@IntRange(from = 0) int pageIndex);

    public abstract int getMaxScrollOffsetX();

    /**
     * The assert only runs when assertions are enabled, so a null document would otherwise just be
     * stored. The zoom argument is not read; the zoom field is set to 1.
     */
    public BaseDocumentLayout(@NonNull final DocumentView documentView, int viewWidth, int viewHeight, float zoom, float minZoom, float maxZoom, int pageSpacing) {
        this.documentView = documentView;
        assert documentView.getDocument() != null;
        this.document = documentView.getDocument();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.zoom = 1.f;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pageSpacing = pageSpacing;
    }

    public abstract int getPageWidth(@IntRange(from = 0) int page);

    /**
     * Keeps the state in cachedState until the posted task runs, so getViewportState keeps
     * returning it in the meantime.
     */
    public void restoreViewportState(@NonNull final ViewportState state) {
        this.cachedState = state;
        // The target page is shown first without animation, so the posted task computes its scroll
        // against that page's layout.
        setPageVisible(state.page, false);
        this.documentView.post(new Runnable() {
            @Override
            public final void run() {
                PointF visibleCenter = ColorFilterUtils.getCenter(state.visibleRect);
                MatrixUtils.mapPoint(visibleCenter, getPageMatrix(state.page, null));
                // The saved zoom shrinks the view size to a rect around the saved center. For
                // example, a 1080x1920 view at zoom 2 gives 540x960. Because width / 2 is integer
                // division, an odd width loses a pixel.
                int width = (int) ((float) BaseDocumentLayout.this.viewWidth / state.zoom);
                int height = (int) ((float) BaseDocumentLayout.this.viewHeight / state.zoom);
                // Reconstruct proper bounds.
                final RectF newVisibleRect = new RectF(visibleCenter.x - ((float) (width / 2)), visibleCenter.y - ((float) (height / 2)), visibleCenter.x + ((float) (width / 2)), visibleCenter.y + ((float) (height / 2)));
                // The rect is converted by transformRect and scrolled to with duration 0, so the
                // restore does not animate.
                BaseDocumentLayout.this.scheduleRectScroll(BaseDocumentLayout.this.transformRect(newVisibleRect), state.page, 0);
                // cachedState is cleared only when it is still this state, so a later restore that
                // replaced it is not cancelled.
                if (BaseDocumentLayout.this.cachedState == state) {
                    BaseDocumentLayout.this.cachedState = null;
                }
            }
        });
    }

    public abstract boolean stopScrolling();

    public abstract int getMaxScrollOffsetY();

    public abstract Size getPageSize(@IntRange(from = 0) int pageIndex);

    public final boolean isLayoutPending() {
        return this.layoutPending;
    }

    public abstract boolean computeScroll();

    /**
     * Always animates with a fixed 500 ms delay before the zoom starts.
     */
    public void scrollToPage(int x, int y, @IntRange(from = 0) int targetPageIndex, float targetPageZoom, long durationMs) {
        animateZoomToPage(x, y, targetPageIndex, targetPageZoom, durationMs, 500);
    }

    /** State struct describing the current view port. */
    public static final class ViewportState implements Parcelable {

        public static final Parcelable.Creator<ViewportState> CREATOR = new Parcelable.Creator<ViewportState>() {

            @Override
            public ViewportState[] newArray(int size) {
                return new ViewportState[size];
            }

            @Override
            public ViewportState createFromParcel(Parcel source) {
                return new ViewportState(source);
            }

        };
        /** Bounds of the view port. */
        @NonNull
        public final RectF visibleRect;
        /**
         * Zoom value of the page at the center of the view port.
         */
        public final float zoom;
        /**
         * Index of the page that is rendered at the center of the screen.
         */
        @IntRange(from = 0)
        public final int   page;

        /**
         * Instantiates a new view port state.
         *
         * @param visibleRect visible rect
         * @param page        index of the page that is centered in the new layout
         * @param zoom        zoom value of the current view port
         */
        public ViewportState(@NonNull RectF visibleRect, @IntRange(from = 0) int page, float zoom) {
            this.visibleRect = visibleRect;
            this.zoom = zoom;
            this.page = page;
        }

        /**
         * Fields must be read in the order writeToParcel writes them (rect, page, zoom), which
         * differs from the public constructor's argument order.
         */
        public ViewportState(@NonNull Parcel source) {
            this.visibleRect = source.readParcelable(RectF.class.getClassLoader());
            this.page = source.readInt();
            this.zoom = source.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.visibleRect, flags);
            dest.writeInt(this.page);
            dest.writeFloat(this.zoom);
        }
    }

}
