// Stand-in for the PDF viewer SDK's page view (not served): a plain stand-in of a renderer, called members only.
package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.FormEditor;
import com.pspdfkit.framework.PageEditor;
import com.pspdfkit.framework.PageRectLayout;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One page of the document view. There is no PDF engine here, so the page is drawn as a white
 * sheet with the text of its content in a plain font (or its number when it has no text); the
 * drawables of the registered providers (search highlights and the like) are drawn over it in
 * their PDF positions.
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
    private final Paint pagePaint = new Paint();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix pdfToView = new Matrix();
    private boolean renderingEnabled = true;
    private boolean overlayActive;
    private boolean scaled;
    private final List<PdfDrawable> drawables = new ArrayList<>();
    private final PageEditor pageEditor = new PageEditor();

    public PageLayout(@NonNull Context context, @NonNull DocumentView parentView) {
        super(context);
        this.parentView = parentView;
        setWillNotDraw(false);
        pagePaint.setColor(Color.WHITE);
        labelPaint.setColor(Color.LTGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    public void setState(@NonNull PageState state) {
        this.state = state;
        refreshRendering(true);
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

    @NonNull
    public Matrix getPageToViewMatrix(@Nullable Matrix out) {
        return getPdfToViewMatrix(out);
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

    public boolean isRendering() {
        return false;
    }

    public void setRenderingEnabled(boolean enabled) {
        renderingEnabled = enabled;
        invalidate();
    }

    public void setOverlayActive(boolean active) {
        overlayActive = active;
        invalidate();
    }

    public void invalidateOverlay() {
        invalidate();
    }

    public void refreshRendering(boolean reloadDrawables) {
        refreshRendering(reloadDrawables, null);
    }

    /**
     * Collects the drawables of the document view's providers for this page and redraws. The page
     * draws at once, without a page view of its own, so the listener is told straight away with none.
     */
    public void refreshRendering(boolean reloadDrawables, @Nullable PageView.OnPageChangedListener onFinished) {
        if (reloadDrawables && state != null) {
            drawables.clear();
            for (PdfDrawableProvider provider : parentView.getDrawableProviders()) {
                Set<Integer> filtered = provider.getFilteredPages();
                if (filtered != PdfDrawableProvider.NO_FILTERED_PAGES && !filtered.contains(state.pageIndex)) {
                    continue;
                }
                List<? extends PdfDrawable> pageDrawables =
                        provider.getDrawablesForPage(getContext(), state.document, state.pageIndex);
                if (pageDrawables != null) {
                    drawables.addAll(pageDrawables);
                }
            }
        }
        invalidate();
        if (onFinished != null && state != null) {
            onFinished.onPageChanged(null, state.pageIndex);
        }
    }

    public void onAnnotationsUpdated() {
        refreshRendering(false);
    }

    @NonNull
    public List<PdfDrawable> getDrawables() {
        return Collections.unmodifiableList(drawables);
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
    public RectF getRectAt(int x, int y) {
        return null;
    }

    @Nullable
    public RectF getZoomRectAt(int x, int y) {
        return getRectAt(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), pagePaint);
        if (state == null || !renderingEnabled) {
            return;
        }
        Matrix matrix = getPdfToViewMatrix(null);
        List<PdfDocument.TextRun> runs = state.document.getTextRuns(state.pageIndex);
        if (runs.isEmpty()) {
            // A page without text shows its number, so pages can be told apart.
            labelPaint.setTextSize(Math.max(12f, getWidth() / 12f));
            canvas.drawText(String.valueOf(state.pageIndex + 1), getWidth() / 2f, getHeight() / 2f, labelPaint);
        }
        // The page's text where the content stream puts it, in a plain font.
        float scale = getWidth() / state.pageSize.width;
        float[] point = new float[2];
        for (PdfDocument.TextRun run : runs) {
            point[0] = run.x;
            point[1] = run.y;
            matrix.mapPoints(point);
            textPaint.setTextSize(Math.max(1f, run.size * scale));
            canvas.drawText(run.text, point[0], point[1], textPaint);
        }
        for (PdfDrawable drawable : drawables) {
            drawable.updatePDFToViewTransformation(matrix);
            drawable.draw(canvas);
        }
    }
}
