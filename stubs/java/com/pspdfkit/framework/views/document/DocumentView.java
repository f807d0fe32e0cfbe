// Stand-in for the PDF viewer SDK's document view (not served): a plain stand-in of a renderer, called members only.
package com.pspdfkit.framework.views.document;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.AnnotationCreationModeController;
import com.pspdfkit.framework.AnnotationCreationModeFactory;
import com.pspdfkit.framework.AnnotationPreferences;
import com.pspdfkit.framework.AnnotationToolModeHandler;
import com.pspdfkit.framework.PageModeView;
import com.pspdfkit.framework.BaseDocumentLayout;
import com.pspdfkit.framework.ContinuousScrollStrategy;
import com.pspdfkit.framework.DeviceUtils;
import com.pspdfkit.framework.DualPageScrollHandler;
import com.pspdfkit.framework.HorizontalPageScrollController;
import com.pspdfkit.framework.VerticalPageScrollController;
import com.pspdfkit.framework.HorizontalScrollStrategy;
import com.pspdfkit.framework.VerticalScrollStrategy;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows the document's pages and hands their layout, scrolling and zooming to the SDK's own
 * layouts, with the configuration's zoom limits: page by page (the page scroll controllers, or the
 * facing-pair layouts on a device that shows two pages) when the configuration scrolls per page,
 * otherwise a continuous strip (the scroll strategies); horizontal or vertical as configured.
 * Pages are plain {@link PageLayout}s: there is no engine to render their content.
 */
public class DocumentView extends ViewGroup {
    /** Gap between pages, in dp. */
    static final int PAGE_GAP_DP = 8;

    /** Told when the current page or zoom changes, and of taps on a page. */
    public interface DocumentViewListener {
        void onPageChanged(int pageIndex);

        void onZoomChanged(int pageIndex, float zoomScale);

        void onPageTap(int pageIndex, @NonNull MotionEvent event);
    }

    @Nullable private PdfDocument document;
    @Nullable private PdfConfiguration configuration;
    @Nullable private EventBus eventBus;
    @Nullable private BaseDocumentLayout layout;
    private final List<PageLayout> pages = new ArrayList<>();
    private final List<PdfDrawableProvider> drawableProviders = new CopyOnWriteArrayList<>();
    private final List<DocumentViewListener> listeners = new CopyOnWriteArrayList<>();
    private final PdfDrawableProvider.DrawableProviderObserver drawablesObserver =
            new PdfDrawableProvider.DrawableProviderObserver() {
                @Override
                public void onDrawablesChanged(@NonNull PdfDrawableProvider provider) {
                    refreshPages();
                }
            };
    private int currentPage;
    /** The current page still has to be brought into view (the view had no size yet). */
    private boolean positionPending;
    private boolean scrollingEnabled = true;
    private boolean zoomingEnabled = true;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public DocumentView(@NonNull Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (layout != null) {
                    // A new touch stops the running scroll.
                    layout.stopScrolling();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The page view takes the tap first (a tapped link does its action); it hands
                // the page tap back through notifyPageTap.
                PageLayout page = getPageLayout(currentPage);
                if (page == null || !page.onTap(e)) {
                    notifyPageTap(currentPage, e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (layout != null && zoomingEnabled) {
                    // Zooms onto the tapped point, or back out when zoomed.
                    layout.handleDoubleTap((int) e.getX(), (int) e.getY());
                    postInvalidateOnAnimation();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (layout == null || !scrollingEnabled) {
                    return false;
                }
                // The layout scrolls by the distance: it pans a zoomed page, or moves on to the next page.
                layout.scrollBy((int) distanceX, (int) distanceY);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (layout == null || !scrollingEnabled) {
                    return false;
                }
                // The layouts take the velocity in scroll direction, against the finger.
                layout.fling(-(int) velocityX, -(int) velocityY);
                postInvalidateOnAnimation();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (layout == null || !zoomingEnabled) {
                    return false;
                }
                return layout.handleZoomGesture(1f, detector.getFocusX(), detector.getFocusY());
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return layout != null
                        && layout.handleScaleGesture(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (layout != null) {
                    layout.handleScaleEnd(layout.getPageScale(currentPage));
                    for (DocumentViewListener l : listeners) {
                        l.onZoomChanged(currentPage, layout.getPageScale(currentPage));
                    }
                }
            }
        });
    }

    /** Shows a document; the layout is made once the view knows its size. Starts on page 0. */
    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration,
                            @NonNull EventBus eventBus) {
        this.document = document;
        this.configuration = configuration;
        this.eventBus = eventBus;
        this.layout = null;
        removeAllViews();
        pages.clear();
        HashSet<AnnotationType> hidden = new HashSet<>(configuration.getExcludedAnnotationTypes());
        for (int i = 0; i < document.getPageCount(); i++) {
            PageLayout page = new PageLayout(getContext(), this);
            page.setState(new PageLayout.PageState(document, i, hidden));
            pages.add(page);
            addView(page);
        }
        currentPage = 0;
        if (getWidth() > 0 && getHeight() > 0) {
            createLayout(getWidth(), getHeight());
        }
        requestLayout();
    }

    /** The scroll strategy for the configuration and the view's size. */
    private void createLayout(int width, int height) {
        if (document == null || configuration == null || document.getPageCount() == 0) {
            return;
        }
        int gap = Math.round(PAGE_GAP_DP * getResources().getDisplayMetrics().density);
        boolean fitToScreen = configuration.getFitMode() == PageFitMode.FIT_TO_SCREEN;
        boolean horizontal = configuration.getScrollDirection() == PageScrollDirection.HORIZONTAL;
        float minZoom = configuration.getMinZoomScale();
        float maxZoom = configuration.getMaxZoomScale();
        if (configuration.getScrollMode() == PageScrollMode.PER_PAGE) {
            // Page by page: facing pairs where the device shows two pages (the first page alone,
            // a small gap between facing pages), otherwise single pages.
            if (DeviceUtils.shouldUseDualPageLayout(getContext(), document, configuration)) {
                layout = horizontal
                        ? new DualPageScrollHandler(this, width, height, minZoom, maxZoom, gap, fitToScreen, false, true)
                        : new ContinuousScrollStrategy(this, width, height, minZoom, maxZoom, gap, fitToScreen, false, true);
            } else {
                layout = horizontal
                        ? new HorizontalPageScrollController(this, width, height, minZoom, maxZoom, gap, fitToScreen)
                        : new VerticalPageScrollController(this, width, height, minZoom, maxZoom, gap, fitToScreen);
            }
        } else if (horizontal) {
            layout = new HorizontalScrollStrategy(this, width, height, configuration.getMinZoomScale(),
                    configuration.getMaxZoomScale(), gap, fitToScreen);
        } else {
            layout = new VerticalScrollStrategy(this, width, height, configuration.getMinZoomScale(),
                    configuration.getMaxZoomScale(), gap, fitToScreen);
        }
        // The strategy centres the current page once the view has its size (see onLayout).
        positionPending = true;
    }

    @Nullable
    public BaseDocumentLayout getLayout() {
        return layout;
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @Nullable
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    @Nullable
    public EventBus getEventBus() {
        return eventBus;
    }

    /** The annotation preferences of the pages: this stand-in keeps none. */
    @Nullable
    public AnnotationPreferences getAnnotationPreferences() {
        return null;
    }

    public int getPageCount() {
        return pages.size();
    }

    /** The page being shown. */
    public int getPage() {
        return currentPage;
    }

    @Nullable
    public PageLayout getPageLayout(int pageIndex) {
        return pageIndex >= 0 && pageIndex < pages.size() ? pages.get(pageIndex) : null;
    }

    /** The page layout at index i among the children. */
    @Nullable
    public PageLayout getPageLayoutAt(int childIndex) {
        return (PageLayout) getChildAt(childIndex);
    }

    /** Tells the listeners of a tap on a page; the event is in this view's coordinates. */
    public void notifyPageTap(int pageIndex, @NonNull MotionEvent event) {
        for (DocumentViewListener l : listeners) {
            l.onPageTap(pageIndex, event);
        }
    }

    public void addListener(@NonNull DocumentViewListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull DocumentViewListener listener) {
        listeners.remove(listener);
    }

    /** Draws the provider's drawables over the pages, and again each time they change. */
    public void addDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.add(provider);
        provider.registerDrawableProviderObserver(drawablesObserver);
        refreshPages();
    }

    public void removeDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.remove(provider);
        provider.unregisterDrawableProviderObserver(drawablesObserver);
        refreshPages();
    }

    @NonNull
    public List<PdfDrawableProvider> getDrawableProviders() {
        return Collections.unmodifiableList(drawableProviders);
    }

    private void refreshPages() {
        for (PageLayout page : pages) {
            page.refreshRendering(true);
        }
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public void setZoomingEnabled(boolean enabled) {
        zoomingEnabled = enabled;
    }

    /**
     * Gives every page its own handler of the tool's creation mode, in place of the mode it had;
     * false (and nothing changed) when there is no document or no mode class for the tool.
     */
    public boolean enterAnnotationCreationMode(@NonNull AnnotationCreationModeController controller,
                                               @NonNull AnnotationTool tool) {
        if (eventBus == null) {
            return false;
        }
        List<AnnotationToolModeHandler> handlers = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            AnnotationToolModeHandler handler = AnnotationCreationModeFactory.create(controller, tool);
            if (handler == null) {
                return false;
            }
            handlers.add(handler);
        }
        for (int i = 0; i < pages.size(); i++) {
            PageModeView modeView = pages.get(i).getPageModeView();
            modeView.clearCurrentModeHandler();
            AnnotationToolModeHandler handler = handlers.get(i);
            modeView.currentModeHandler = handler;
            handler.attach(modeView, eventBus);
            modeView.updateHandlers();
        }
        return true;
    }

    /** Ends the creation mode of every page. */
    public void exitAnnotationCreationMode() {
        for (PageLayout page : pages) {
            page.getPageModeView().clearCurrentModeHandler();
        }
    }

    /** Records the page the strategy found at the view centre and tells the listeners when it changed. */
    public void setCurrentPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pages.size() || pageIndex == currentPage) {
            return;
        }
        currentPage = pageIndex;
        updateVisiblePages();
        for (DocumentViewListener l : listeners) {
            l.onPageChanged(pageIndex);
        }
    }

    /** Shows a page: the strategy scrolls it into the middle of the view. */
    public void goToPage(int pageIndex, boolean animated) {
        if (pages.isEmpty()) {
            return;
        }
        int page = Math.max(0, Math.min(pageIndex, pages.size() - 1));
        if (layout != null && getWidth() > 0) {
            layout.setPageVisible(page, animated);
            layout.computeScroll();
        } else {
            positionPending = true;
        }
        setCurrentPage(page);
    }

    /** Only the current page and its neighbours draw. */
    public void updateVisiblePages() {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setRenderingEnabled(Math.abs(i - currentPage) <= 1);
        }
    }

    public float getZoomScale(int pageIndex) {
        return layout != null ? layout.getPageScale(pageIndex) : 1f;
    }

    /** The matrix from the page's PDF points to this view's coordinates. */
    @NonNull
    public Matrix getPageMatrix(int pageIndex, @Nullable Matrix out, boolean withScroll) {
        Matrix m = out != null ? out : new Matrix();
        PageLayout page = pages.get(pageIndex);
        page.getPdfToViewMatrix(m);
        int left = layout != null ? layout.getPageLeft(pageIndex) : page.getLeft();
        int top = layout != null ? layout.getPageTop(pageIndex) : page.getTop();
        m.postTranslate(left - (withScroll ? getScrollX() : 0), top - (withScroll ? getScrollY() : 0));
        return m;
    }

    /** Brings the page of a PDF rect into view. */
    public void scrollToRect(@NonNull RectF pdfRect, int pageIndex) {
        goToPage(pageIndex, true);
    }

    /** Brings the page of a PDF rect into view; the duration and the zoom flag are not used by this layout. */
    public void scrollTo(@NonNull RectF pdfRect, int pageIndex, long durationMs, boolean zoom) {
        scrollToRect(pdfRect, pageIndex);
    }

    /** Called by the strategy while it computes a scroll step; nothing to add here. */
    public void onComputeScroll() {
    }

    @Override
    public void computeScroll() {
        if (layout != null && layout.computeScroll()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (layout != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // The touch is over: the layout settles (a paged layout snaps to the nearest page).
            layout.setTouchEnabled(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        if (w > 0 && h > 0 && (layout == null || layout.getViewWidth() != w || layout.getViewHeight() != h)) {
            createLayout(w, h);
        }
        if (layout != null) {
            for (PageLayout page : pages) {
                layout.layoutPageWithSize(page, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null) {
            return;
        }
        if (positionPending) {
            positionPending = false;
            layout.setPageVisible(currentPage, false);
            layout.computeScroll();
        }
        for (PageLayout page : pages) {
            layout.layoutPage(page);
        }
    }
}
