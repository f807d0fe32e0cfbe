/*
 * Lets the user place a free text annotation by tapping a page, then sends later touches to the
 * page editor while that annotation is edited. attach must run first. It binds the page layout and
 * document, registers this handler with the mode controller, and subscribes to settings changes,
 * deselection and page changes. onCancel, onDismiss and onClose remove those subscriptions.
 * Touches go to the page editor while freeTextAnnotation is set, otherwise to a gesture detector
 * whose tap callback creates the annotation. freeTextAnnotation is set on tap, cleared on
 * deselection or dismissal, and restyled when the tool settings change.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.Size;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class AnnotationCreationHandler implements AnnotationToolModeHandler, AnnotationManager.OnAnnotationCreationModeSettingsChangeListener, AnnotationManager.OnAnnotationDeselectedListener {
    /**
     * Shared controller that supplies the annotation manager, fragment, undo manager and current
     * tool settings, and holds the list of registered mode handlers.
     */
    @NonNull
    final AnnotationCreationModeController modeContext;
    /**
     * Assigned in attach; the touch, settings and dismissal paths all read it, so they expect
     * attach to have run.
     */
    PageLayout pageLayout;
    @Nullable
    private PdfDocument document;
    @Nullable
    private SimpleDocumentListener documentListener;
    @NonNull
    private final Context context;
    /**
     * Raw screen position of the last down event. A tap is compared against it so that a touch
     * that moved beyond touch slop creates nothing.
     */
    @Nullable
    private Point lastTouchPoint;
    /**
     * Annotation created here and still being edited; while non-null, touches are offered to the
     * page editor first.
     */
    @Nullable
    private FreeTextAnnotation freeTextAnnotation = null;
    @NonNull
    private final TouchGestureDetector gestureDispatcher;

    @Override
    public final void attach(@NonNull PageModeView pageModeView, @NonNull EventBus eventBus) {
        this.pageLayout = pageModeView.getParentView();
        this.document = this.pageLayout.getState().document;
        this.modeContext.annotationManager.addOnAnnotationCreationModeSettingsChangeListener(this);
        this.modeContext.annotationManager.addOnAnnotationDeselectedListener(this);
        this.modeContext.registerModeHandler(this);
        this.documentListener = new SimpleDocumentListener() {
            @Override
            public final void onPageChanged(@NonNull PdfDocument pdfDocument, @IntRange(from = 0) int pageIndex) {
                // Finish editing once the page has been scrolled out of view.
                if (pageIndex != AnnotationCreationHandler.this.pageLayout.getState().pageIndex && !AnnotationCreationHandler.this.pageLayout.getLocalVisibleRect(new Rect())) {
                    AnnotationCreationHandler.this.dismissAnnotation(false);
                }
            }
        };
        this.modeContext.getFragment().addDocumentListener(this.documentListener);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // Parses as (annotation set && editor consumed) || gestures, so the gesture detector sees
        // the event only when nothing is being edited or the page editor declined it.
        return this.freeTextAnnotation != null && this.pageLayout.getPageEditor().onTouchEvent(motionEvent) || this.gestureDispatcher.onTouchEvent(motionEvent);
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix matrix) {
    }

    @Override
    public final void drawOverlay(Canvas canvas) {
    }

    @Override
    public final boolean onCancel() {
        // Unlike onDismiss and onClose, this leaves the handler registered with the mode
        // controller.
        unregisterListeners();
        return false;
    }

    @Override
    public final boolean onDismiss() {
        unregisterListeners();
        this.modeContext.unregisterModeHandler(this);
        return false;
    }

    @Override
    public final boolean onClose() {
        unregisterListeners();
        this.modeContext.unregisterModeHandler(this);
        return false;
    }

    @Override
    @NonNull
    public final AnnotationCreationType getAnnotationType() {
        return AnnotationCreationType.FREETEXT_ANNOTATIONS;
    }

    /**
     * Shared by all three exit paths so the manager and fragment stop calling back into this
     * handler.
     */
    private void unregisterListeners() {
        this.modeContext.annotationManager.removeOnAnnotationCreationModeSettingsChangeListener(this);
        this.modeContext.annotationManager.removeOnAnnotationDeselectedListener(this);
        // Still null if attach never ran.
        if (this.documentListener != null) {
            this.modeContext.getFragment().removeDocumentListener(this.documentListener);
        }
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.FREETEXT;
    }

    final class TouchGestureHandler extends TouchGestureDetector.SimpleExtendedGestureListener {
        private TouchGestureHandler() {
        }

        @Override
        public final boolean onDown(MotionEvent motionEvent) {
            // Raw screen coordinates, matching those read in onSingleTapConfirmed for the slop
            // comparison.
            AnnotationCreationHandler.this.lastTouchPoint = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
            return true;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // With no recorded down, or a finger that moved beyond touch slop, this is not a tap:
            // nothing is created and the event is not consumed.
            if (AnnotationCreationHandler.this.lastTouchPoint == null || DimensionUtils.exceedsTouchSlop(AnnotationCreationHandler.this.context, AnnotationCreationHandler.this.lastTouchPoint.x, AnnotationCreationHandler.this.lastTouchPoint.y, (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                return false;
            }
            // Finish any free text annotation that is still being edited in other handlers.
            for (AnnotationToolModeHandler handler : AnnotationCreationHandler.this.modeContext.modeHandlers) {
                // Only the handler that received the tap passes true as isActiveHandler; the
                // others pass false.
                if (handler instanceof AnnotationCreationHandler) {
                    ((AnnotationCreationHandler) handler).dismissAnnotation(handler == AnnotationCreationHandler.this);
                }
            }
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // Without a document from attach, the tap is still consumed after other edits were
            // dismissed, but no annotation is made.
            if (AnnotationCreationHandler.this.document == null) {
                return true;
            }
            // Create a new free text annotation at the tapped position, kept inside the page bounds.
            int size = (int) (DimensionUtils.dpToPx(AnnotationCreationHandler.this.pageLayout.getContext(), 80) * AnnotationCreationHandler.this.pageLayout.getState().zoomScale);
            // Square of 80 dp scaled by zoom, with its top-left corner at the tap in view
            // coordinates; if dpToPx gives 160 px at zoom 1.5, each side is 240 px.
            RectF rectF = new RectF(x, y, size + x, size + y);
            // Converted in place to PDF page coordinates, so the following clamp and the
            // annotation bounds use page units.
            MatrixUtils.convertViewRectToPdf(rectF, AnnotationCreationHandler.this.pageLayout.getPdfToViewMatrix(null));
            Size pageSize = AnnotationCreationHandler.this.document.getPageSize(AnnotationCreationHandler.this.pageLayout.getState().pageIndex);
            // The page rectangle is given y-up, with top at the page height and bottom at 0, to
            // match PDF coordinates.
            ColorFilterUtils.clampRectInsideYUp(rectF, new RectF(0.0f, pageSize.height, pageSize.width, 0.0f));
            AnnotationCreationHandler.this.pageLayout.getParentView().scrollTo(rectF, AnnotationCreationHandler.this.pageLayout.getState().pageIndex, 200, false);
            AnnotationCreationHandler.this.freeTextAnnotation = new FreeTextAnnotation(AnnotationCreationHandler.this.pageLayout.getState().pageIndex, rectF, "");
            AnnotationCreationHandler.this.freeTextAnnotation.getInternal().setContentSize(rectF);
            AnnotationCreationHandler.this.freeTextAnnotation.getInternal().setRotation(0);
            // Color, text size, fill and alpha are set after prepareNewAnnotation, so the current
            // tool settings are the values that remain.
            AnnotationCreationHandler.this.modeContext.prepareNewAnnotation(AnnotationCreationHandler.this.freeTextAnnotation);
            AnnotationCreationHandler.this.freeTextAnnotation.setColor(AnnotationCreationHandler.this.modeContext.getColor());
            AnnotationCreationHandler.this.freeTextAnnotation.setTextSize(AnnotationCreationHandler.this.modeContext.getThickness());
            AnnotationCreationHandler.this.freeTextAnnotation.setFillColor(AnnotationCreationHandler.this.modeContext.getFillColor());
            AnnotationCreationHandler.this.freeTextAnnotation.setAlpha(AnnotationCreationHandler.this.modeContext.getAlpha());
            // Local copy so the completion callback keeps this annotation even if the field is
            // cleared or replaced before the asynchronous add finishes.
            final FreeTextAnnotation freeTextAnnotation = AnnotationCreationHandler.this.freeTextAnnotation;
            // The page insertion runs asynchronously and its result is observed on the Android
            // main thread, so analytics, the undo record and the selection happen only after the
            // add completes.
            AnnotationCreationHandler.this.document.getInternal().getAnnotationProvider().addAnnotationToPageAsync(freeTextAnnotation).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingCompletableObserver() {
                @Override
                public final void onComplete() {
                    Analytics.getInstance().event("create_annotation").addAnnotationData(freeTextAnnotation).send();
                    AnnotationCreationHandler.this.modeContext.getUndoManager().record(AnnotationConverter.convert(freeTextAnnotation));
                    AnnotationCreationHandler.this.pageLayout.getPageEditor().selectAnnotations(true, new Annotation[]{freeTextAnnotation});
                }
            });
            return true;
        }

        @Override
        public final void onCancel(MotionEvent motionEvent) {
            // A cancelled gesture forgets its down point, so a later tap needs a fresh down before
            // it can create anything.
            AnnotationCreationHandler.this.lastTouchPoint = null;
        }
    }

    /**
     * The gesture detector gets an inner listener whose callbacks write lastTouchPoint and
     * freeTextAnnotation on this instance.
     */
    public AnnotationCreationHandler(@NonNull AnnotationCreationModeController controller) {
        this.modeContext = controller;
        this.context = this.modeContext.getContext();
        this.gestureDispatcher = new TouchGestureDetector(controller.getContext(), new TouchGestureHandler());
    }

    @Override
    public final void onAnnotationDeselected(@NonNull Annotation annotation, boolean reselected) {
        // Identity check: only this handler's annotation clears the field. That stops onTouchEvent
        // from routing to the page editor.
        if (annotation == this.freeTextAnnotation) {
            this.freeTextAnnotation = null;
        }
    }

    @Override
    public final void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController annotationCreationController) {
        // Applies new settings live only while an annotation is being edited, then refreshes the
        // editor so they show; otherwise the next tap picks them up at creation.
        if (this.freeTextAnnotation != null) {
            this.freeTextAnnotation.setColor(annotationCreationController.getColor());
            this.freeTextAnnotation.setTextSize(annotationCreationController.getThickness());
            this.freeTextAnnotation.setFillColor(annotationCreationController.getFillColor());
            this.freeTextAnnotation.setAlpha(annotationCreationController.getAlpha());
            this.pageLayout.getPageEditor().refresh();
        }
    }

    /**
     * Ends editing in the page editor and clears the field so touches stop going to the editor.
     * isActiveHandler is passed unchanged to exitEditing, and a second call does nothing.
     */
    public final void dismissAnnotation(boolean isActiveHandler) {
        if (this.freeTextAnnotation != null) {
            this.pageLayout.getPageEditor().exitEditing(false, isActiveHandler, false);
            this.freeTextAnnotation = null;
        }
    }
}
