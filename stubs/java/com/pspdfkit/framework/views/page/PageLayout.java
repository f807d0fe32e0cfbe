// Stand-in for the PDF viewer SDK's page view (not served): a plain stand-in of a renderer, called members only.
package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.AnnotationViewPool;
import com.pspdfkit.framework.BaseGestureHandler;
import com.pspdfkit.framework.ConfigurationUtils;
import com.pspdfkit.framework.FormEditor;
import com.pspdfkit.framework.PageAnnotationManager;
import com.pspdfkit.framework.PageEditor;
import com.pspdfkit.framework.PageModeView;
import com.pspdfkit.framework.PageRectLayout;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One page of the document view. The page itself (its rendered image, annotations and the
 * drawables of the registered providers) is drawn by the page view made when the layout gets its
 * state; this layout sizes it and keeps the views over the page.
 */
public class PageLayout extends PageRectLayout {

    /** What the page shows: which document page, at what size and zoom, with which annotations hidden. */
    public static class PageState {
        @NonNull public final PdfDocument document;
        public final int pageIndex;
        @NonNull public final Size pageSize;
        public final int rotation;
        public float zoomScale = 1f;
        @NonNull public final Set<AnnotationType> defaultHiddenTypes;
        @NonNull public final Set<AnnotationType> hiddenTypes = new HashSet<>();
        private final Set<Annotation> hiddenAnnotations = Collections.newSetFromMap(
                new java.util.IdentityHashMap<Annotation, Boolean>());

        public PageState(@NonNull PdfDocument document, int pageIndex, @NonNull Set<AnnotationType> defaultHiddenTypes) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.pageSize = document.getPageSize(pageIndex);
            this.rotation = 0;
            this.defaultHiddenTypes = defaultHiddenTypes;
            this.hiddenTypes.addAll(defaultHiddenTypes);
        }

        public void hideAnnotation(@NonNull Annotation annotation) {
            hiddenAnnotations.add(annotation);
        }

        public void showAnnotation(@NonNull Annotation annotation) {
            hiddenAnnotations.remove(annotation);
        }

        public boolean isAnnotationHidden(@NonNull Annotation annotation) {
            return hiddenAnnotations.contains(annotation) || hiddenTypes.contains(annotation.getType());
        }
    }

    @NonNull private final DocumentView parentView;
    @Nullable private PageState state;
    /** Draws the page; made in setState once the document view has its configuration. */
    @Nullable private PageView pageView;
    /** Set once the page view has its first image of the page. */
    private boolean pageRendered;
    /** The tap being handed to the page view, in the document view's coordinates. */
    @Nullable private MotionEvent documentTap;
    /**
     * Told by the page view when its image of the page is there, and of the touches it took: a
     * tap on the page goes back to the document view's listeners; presses do nothing here.
     */
    private final PageView.AnnotationTouchListener touchListener = new PageView.AnnotationTouchListener() {
        @Override
        public void onPageChanged(@NonNull PageView view, int pageIndex) {
            pageRendered = true;
            invalidate();
        }

        @Override
        public boolean onPress(@Nullable MotionEvent event, @Nullable PointF pdfCoordinates, @Nullable Annotation touchedAnnotation) {
            return false;
        }

        @Override
        public boolean onTap(@Nullable MotionEvent event, @Nullable PointF pdfCoordinates, @Nullable Annotation touchedAnnotation) {
            if (documentTap == null || state == null) {
                return false;
            }
            parentView.notifyPageTap(state.pageIndex, documentTap);
            return true;
        }
    };
    private boolean renderingEnabled = true;
    private boolean overlayActive;
    private boolean scaled;
    private final PageEditor pageEditor = new PageEditor();
    @Nullable private PageAnnotationManager annotationManager;
    @Nullable private PageModeView modeView;

    public PageLayout(@NonNull Context context, @NonNull DocumentView parentView) {
        super(context);
        this.parentView = parentView;
    }

    /** Shows a page: a new page view renders and draws it, under the views over the page. */
    public void setState(@NonNull PageState state) {
        this.state = state;
        if (pageView != null) {
            removeView(pageView);
            pageView.recycle();
            pageView = null;
            pageRendered = false;
        }
        PdfConfiguration configuration = parentView.getConfiguration();
        EventBus eventBus = parentView.getEventBus();
        if (configuration != null && eventBus != null) {
            // The page view takes its form and link colours from the theme.
            ConfigurationUtils.parseThemeConfigurations(getContext());
            pageView = new PageView(this, touchListener, configuration, eventBus);
            addView(pageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        refreshRendering(true);
    }

    /**
     * Hands a tap on the document view (in its coordinates) to the page view's gesture handlers, in
     * the page view's coordinates. False when there is no page view to take it.
     */
    public boolean onTap(@NonNull MotionEvent documentEvent) {
        if (pageView == null) {
            return false;
        }
        MotionEvent local = MotionEvent.obtain(documentEvent);
        local.offsetLocation(parentView.getScrollX() - getLeft() - pageView.getLeft(),
                parentView.getScrollY() - getTop() - pageView.getTop());
        documentTap = documentEvent;
        try {
            BaseGestureHandler handler = (BaseGestureHandler) pageView.getGestureReceiver();
            handler.onDown(local);
            boolean handled = handler.onTap(local);
            handler.onUp(local);
            return handled;
        } finally {
            documentTap = null;
            local.recycle();
        }
    }

    /** The page view drawing this page; null until the layout has a state. */
    @Nullable
    public PageView getPageView() {
        return pageView;
    }

    @NonNull
    public PageState getState() {
        if (state == null) {
            throw new IllegalStateException("The page layout has no page yet.");
        }
        return state;
    }

    @NonNull
    public DocumentView getParentView() {
        return parentView;
    }

    /** Edits this page's annotations. */
    @NonNull
    public PageEditor getPageEditor() {
        return pageEditor;
    }

    /** Shows annotations of this page that are being made or edited in views over the page. */
    @NonNull
    public PageAnnotationManager getAnnotationRenderingCoordinator() {
        if (annotationManager == null) {
            PdfConfiguration configuration = parentView.getConfiguration();
            annotationManager = new PageAnnotationManager(this,
                    configuration != null ? configuration : new PdfConfiguration.Builder().build(), new AnnotationViewPool());
        }
        annotationManager.pageState = getState();
        return annotationManager;
    }

    /** The view over the page that passes touches and drawing to the page's annotation creation mode. */
    @NonNull
    public PageModeView getPageModeView() {
        if (modeView == null) {
            EventBus eventBus = parentView.getEventBus();
            modeView = new PageModeView(getContext(), eventBus != null ? eventBus : new EventBus());
            addView(modeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return modeView;
    }

    /**
     * Lays out the page view and the mode view and gives the mode the page's new matrix. The page
     * view draws the page's points at the state's zoom scale, so that is the view's pixels per point;
     * a new size renders the page again and places the drawables anew.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (state != null && getWidth() > 0) {
            state.zoomScale = getWidth() / state.pageSize.width;
        }
        super.onLayout(changed, l, t, r, b);
        if (pageView != null && changed && getWidth() > 0 && getHeight() > 0) {
            refreshRendering(true);
        }
        if (modeView != null) {
            modeView.updateHandlers();
        }
    }

    /** Edits this page's form fields: none without a form engine. */
    @Nullable
    public FormEditor getFormEditor() {
        return null;
    }

    /** PDF points to this view's pixels: y flipped, scaled to the view's width. */
    @NonNull
    @Override
    public Matrix getPdfToViewMatrix(@Nullable Matrix out) {
        Matrix m = out != null ? out : new Matrix();
        PageState s = getState();
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        float scale = width / s.pageSize.width;
        m.setScale(scale, -scale);
        m.postTranslate(0, height);
        return m;
    }

    /** The page in PDF points: top is the page height. */
    @Override
    public RectF getPdfRect() {
        return getState().pageSize.toRect();
    }

    /** The zoom of the page in the document view. */
    @Override
    public float getZoomScale() {
        return state == null ? 1f : parentView.getZoomScale(state.pageIndex);
    }

    /** PDF points to screen pixels (the view's position on screen added). */
    @NonNull
    public Matrix getPdfToScreenMatrix(@Nullable Matrix out) {
        Matrix m = getPdfToViewMatrix(out);
        int[] location = new int[2];
        getLocationOnScreen(location);
        m.postTranslate(location[0], location[1]);
        return m;
    }

    /** Whether the page view is rendering its first image of the page. */
    public boolean isRendering() {
        return pageView != null && renderingEnabled && pageView.getWidth() > 0 && !pageRendered;
    }

    /** Pages far from the current one don't render or draw their page view. */
    public void setRenderingEnabled(boolean enabled) {
        if (pageView != null && enabled != renderingEnabled) {
            pageView.setVisibility(enabled ? VISIBLE : INVISIBLE);
            if (enabled) {
                pageView.updateSubject.subject.onNext(PageView.defaultValue);
            }
        }
        renderingEnabled = enabled;
        invalidate();
    }

    public void setOverlayActive(boolean active) {
        overlayActive = active;
        invalidate();
    }

    public void invalidateOverlay() {
        invalidate();
        if (modeView != null) {
            modeView.invalidate();
        }
    }

    public void refreshRendering(boolean reloadDrawables) {
        refreshRendering(reloadDrawables, null);
    }

    /**
     * Collects the drawables of the document view's providers for this page and has the page view
     * render the page again. The listener is told when the page view has its image of the page
     * (straight away when it has one already, or there is no page view).
     */
    public void refreshRendering(boolean reloadDrawables, @Nullable PageView.OnPageChangedListener onFinished) {
        if (pageView != null) {
            if (reloadDrawables) {
                pageView.setDrawableProviders(new ArrayList<>(parentView.getDrawableProviders()));
            }
            if (pageView.getWidth() > 0 && renderingEnabled) {
                pageView.updateSubject.subject.onNext(PageView.defaultValue);
            }
            pageView.invalidate();
        }
        invalidate();
        if (onFinished != null && state != null) {
            if (pageView != null && isRendering()) {
                pageView.addListener(onFinished);
            } else {
                onFinished.onPageChanged(pageView, state.pageIndex);
            }
        }
    }

    public void onAnnotationsUpdated() {
        refreshRendering(false);
    }

    /** Marks the page as drawn at a scale other than its rendering (while zooming). */
    public void setScaled(boolean scaled) {
        this.scaled = scaled;
        invalidate();
    }

    public boolean isScaled() {
        return scaled;
    }

    /**
     * The rect of the content block at a point of the page view (view pixels), to zoom onto on a
     * double tap; null when nothing is there. Without an engine there are no text blocks, so
     * this is always null.
     */
    @Nullable
    public RectF getZoomRectAt(int x, int y) {
        return null;
    }
}
