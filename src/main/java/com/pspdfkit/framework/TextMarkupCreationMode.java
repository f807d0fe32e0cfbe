/*
 * Base for text markup tools: the user drags across a page, the text rectangles under the drag are
 * found and drawn as a live highlight, and on release they become or extend a markup annotation.
 * Subclasses supply the annotation through createAnnotation, along with the tool and type. attach
 * must run first, because it sets the page layout, document, page index and corner radius and
 * registers for settings changes. The annotation that is created or found is kept between drags,
 * so later drags with the same color and type merge into it until it is discarded on cancel,
 * dismiss, close or a change of color or type.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.PageRect;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TextMarkupCreationMode
        implements
            AnnotationToolModeHandler,
            AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {
    /**
     * One paint is shared by every instance; the multiply transfer mode blends the fill with the
     * page beneath instead of covering it.
     */
    @NonNull
    private static final Paint highlightPaint = new Paint();

    static {
        highlightPaint.setColor(Color.argb(0xFD, 0x98, 0xAF, 0xC7));
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    @NonNull
    final AnnotationController controller;

    /**
     * touchRect holds the raw drag from the DOWN point to the latest point and may be inverted;
     * selectionRect is its sorted copy, used for lookup and drawing.
     */
    @NonNull
    private final RectF touchRect = new RectF();

    @NonNull
    private final RectF selectionRect = new RectF();

    /**
     * Text rectangles found in the current drag, each holding its PDF rect and a screen rect that
     * is kept in step with the page matrix.
     */
    private List<PageRect> selectedRects = new ArrayList<>();

    @NonNull
    private static ArrayList<RectF> toRectFs(@NonNull List<PageRect> pageRectList) {
        ArrayList<RectF> res = new ArrayList<>(pageRectList.size());
        for (int i = 0; i < pageRectList.size(); i++) {
            res.add(pageRectList.get(i).getPageRect());
        }
        return res;
    }

    PageLayout pageLayout;
    private PdfDocument document;
    @IntRange(from = 0)
    protected int pageIndex;

    /**
     * One density-independent pixel, converted to pixels in attach and used for the overlay's
     * rounded corners.
     */
    private int cornerRadius;

    /**
     * Annotation that later drags extend; it is null before the first release over text and after
     * discardAnnotation. annotationHandle pairs it with the undo manager for merges.
     */
    private TextMarkupAnnotation annotation;
    private AnnotationHandle annotationHandle;

    public TextMarkupCreationMode(@NonNull final AnnotationController controller) {
        this.controller = controller;
    }

    @Override
    public final void attach(@NonNull PageModeView parent, @NonNull EventBus eventBus) {
        pageLayout = parent.getParentView();
        final PageLayout.PageState state = this.pageLayout.getState();
        this.document = state.document;
        this.pageIndex = state.pageIndex;
        cornerRadius = ScreenUtils.dpToPx(pageLayout.getContext(), 1);
        controller.attachHandler(this);
        controller.annotationManager.addOnAnnotationCreationModeSettingsChangeListener(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN collapses touchRect to the touch point, so a following move spans from
                // there.
                touchRect.left = motionEvent.getX();
                touchRect.top = motionEvent.getY();
                touchRect.bottom = motionEvent.getY();
                touchRect.right = motionEvent.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                touchRect.bottom = motionEvent.getY();
                touchRect.right = motionEvent.getX();

                // Sorting handles a backward drag: DOWN at (200, 300) then a move to (50, 100)
                // leaves touchRect as (200, 300, 50, 100), which sort turns into (50, 100, 200,
                // 300).
                selectionRect.set(touchRect);
                selectionRect.sort();

                final Matrix screenFromPdfMatrix = pageLayout.getPdfToScreenMatrix(null);

                RectF pdfCoordinates = new RectF();
                RectUtils.screenToPdf(selectionRect, pdfCoordinates, screenFromPdfMatrix);

                final RectF lookupRect = new RectF(pdfCoordinates);
                // The whole selection is rebuilt on every move from the text rects the document
                // reports for the dragged area, and each rect is then mapped back to screen
                // coordinates for drawing.
                final List<RectF> selected = document.getInternal().getTextRects(pageIndex, lookupRect, true);

                selectedRects.clear();

                if (selected.size() > 0) {

                    for (int i = 0, selectedSize = selected.size(); i < selectedSize; i++) {
                        PageRect pageRect = new PageRect(selected.get(i));
                        pageRect.updateScreenRect(screenFromPdfMatrix);
                        pageRect.getScreenRect().sort();
                        selectedRects.add(pageRect);
                    }

                    if (!selectedRects.isEmpty()) {
                        // Entries are put in PageRect's natural order, which is the order used for
                        // drawing and for the rect list built on release.
                        Collections.sort(selectedRects);
                        new StringBuilder("Got ").append(selected.size()).append(" selected rects, ")
                                .append("see: ").append(selected.toString());
                    }
                }

                // Only the overlay is redrawn here; no annotation changes until ACTION_UP.
                pageLayout.invalidateOverlay();
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetSelection();
                return true;
            case MotionEvent.ACTION_UP:
                // A release with no text under the drag only clears the selection.
                if (selectedRects.size() != 0) {
                    final ArrayList<RectF> pdfRectsList = toRectFs(selectedRects);

                    // The kept annotation is reused only while it is still attached and still
                    // matches the controller's current color and this tool's annotation type;
                    // otherwise it is dropped and another one is found or made.
                    if (annotation == null || !annotation.isAttached()
                            || annotation.getColor() != controller.getColor()
                            || annotation.getType() != getAnnotationTool().toAnnotationType()) {

                        discardAnnotation();

                        // An existing markup on this page of the same type and color, looked up
                        // with these rects, is preferred over a new one, and the drag is merged
                        // into it below.
                        final TextMarkupAnnotation matchingAnnotation = TextMarkupHelper.findTextMarkupAnnotation(this.document, pageIndex, getAnnotationTool().toAnnotationType(), controller.getColor(), pdfRectsList);
                        if (matchingAnnotation != null) {
                            annotation = matchingAnnotation;
                            annotationHandle = AnnotationHandle.create(annotation, controller.getUndoManager());
                            pageLayout.getAnnotationRenderingCoordinator().addInternalAnnotation(annotation, true);
                            // The selection list can be cleared here because the rects to merge
                            // were already copied to pdfRectsList.
                            selectedRects.clear();
                        } else {
                            final TextMarkupAnnotation newAnnotation = createAnnotation();
                            // Color and alpha from the controller are applied after
                            // prepareNewAnnotation, and the rects of this drag become the
                            // annotation's rects.
                            controller.prepareNewAnnotation(newAnnotation);
                            newAnnotation.setColor(controller.getColor());
                            newAnnotation.setAlpha(controller.getAlpha());
                            newAnnotation.setRects(pdfRectsList);
                            document.getAnnotationProvider().addAnnotationToPageAsync(newAnnotation)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action() {
                                        @Override
                                        public void run() {
                                            // Undo recording, registering with the rendering
                                            // coordinator and analytics wait until the add
                                            // completes, and run on the main thread.
                                            controller.getUndoManager().record(AnnotationConverter.convert(newAnnotation));
                                            pageLayout.getAnnotationRenderingCoordinator().addInternalAnnotation(newAnnotation, false);
                                            Analytics.builder().setName("create_annotation").addAnnotationData(newAnnotation).send();
                                        }
                                    });
                            // The new annotation is kept right away, without waiting for the
                            // asynchronous add to finish.
                            annotation = newAnnotation;
                            annotationHandle = AnnotationHandle.create(newAnnotation, controller.getUndoManager());
                            // A new annotation already holds the rects, so no merge is needed.
                            resetSelection();
                            return true;
                        }
                    }
                    // The merge and the native sync run between begin and end on a handle built
                    // with the undo manager.
                    annotationHandle.begin();
                    TextMarkupHelper.mergeRects(annotation, pdfRectsList);
                    annotation.getInternal().synchronizeToNativeObjectIfAttached();
                    annotationHandle.end();
                }
                resetSelection();
                return true;
        }

        return false;
    }

    @NonNull
    protected abstract TextMarkupAnnotation createAnnotation();

    @Override
    public final void onMatrixChanged(@NonNull Matrix screenFromPdfMatrix) {
        // Keeps each selected rect's screen position in line with the page after the matrix
        // changes, so the overlay stays over its text.
        for (int i = 0; i < selectedRects.size(); i++) {
            selectedRects.get(i).updateScreenRect(screenFromPdfMatrix);
        }
    }

    @Override
    public final void drawOverlay(Canvas canvas) {

        // The drag rectangle is drawn first, under the text rects; after resetSelection both the
        // rectangle and the list are empty.
        canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, highlightPaint);

        for (PageRect r : selectedRects) {
            canvas.drawRoundRect(r.getScreenRect(), cornerRadius, cornerRadius, highlightPaint);
        }
    }

    @Override
    public final boolean onCancel() {
        // onCancel drops the kept annotation but stays attached to the controller; dismiss and
        // close also detach.
        discardAnnotation();
        return false;
    }

    @Override
    public final boolean onDismiss() {
        discardAnnotation();
        controller.detachHandler(this);
        return false;
    }

    @Override
    public final boolean onClose() {
        discardAnnotation();
        controller.detachHandler(this);
        return false;
    }

    /**
     * Clears both drag rectangles and the selection, switches the overlay off and schedules a
     * redraw of the page layout on the next animation frame.
     */
    private void resetSelection() {
        touchRect.setEmpty();
        selectionRect.setEmpty();
        selectedRects.clear();
        pageLayout.setOverlayActive(false);
        ViewCompat.postInvalidateOnAnimation(pageLayout);
    }

    private void discardAnnotation() {
        // Every discard also unregisters the settings listener that attach added.
        controller.annotationManager.removeOnAnnotationCreationModeSettingsChangeListener(this);
        if (annotation != null) {
            // An attached annotation is removed from the rendering coordinator's INTERNAL source,
            // which is where creation and reuse added it.
            if (annotation.isAttached()) {
                PageAnnotationManager annotationMgr = pageLayout.getAnnotationRenderingCoordinator();
                final TextMarkupAnnotation annotationToRemove = annotation;
                annotationMgr.removeAnnotations(PageAnnotationManager.AnnotationSource.INTERNAL, Collections.singletonList(annotationToRemove), true);
            }
            annotation = null;
        }
    }

    @Override
    public void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller) {
        // Only alpha is carried over to the kept annotation, and the page editor refresh redraws
        // it; a color change is handled instead by the check on release in onTouchEvent.
        if (annotation != null) {
            annotation.setAlpha(controller.getAlpha());
            pageLayout.getPageEditor().refresh();
        }
    }
}
