/*
 * Creates a note annotation where the user taps a page. attach must run first, because it stores
 * the page layout, event bus, document and page index that onTouchEvent relies on, and it
 * registers with the controller. An ACTION_DOWN stores the raw touch point, and an ACTION_UP
 * within touch slop of that point builds a note around the tap and adds it to the document off the
 * main thread. Once the add succeeds, the note is recorded for undo, selected and opened in its
 * editor. Dismiss and close unregister from the controller.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class NoteCreationMode implements AnnotationToolModeHandler {

    /**
     * Raw screen position of the last ACTION_DOWN, or null when no tap is pending; it is compared
     * with the ACTION_UP position to tell a tap from a drag.
     */
    @Nullable
    private Point downPoint;

    @NonNull
    private Context context;

    @NonNull
    EventBus eventBus;

    @NonNull
    PdfDocument document;

    @NonNull
    PageLayout pageLayout;

    @NonNull
    final AnnotationController controller;

    /**
     * Page index read from the page layout state in attach; new notes are placed on this page.
     */
    private int pageIndex;

    public NoteCreationMode(@NonNull final AnnotationController controller) {
        this.controller = controller;
        this.context = this.controller.getContext();
    }

    @Override
    public final void attach(@NonNull PageModeView parent, @NonNull EventBus eventBus) {
        this.pageLayout = parent.getParentView();
        this.eventBus = eventBus;
        this.document = this.pageLayout.getState().document;
        pageIndex = this.pageLayout.getState().pageIndex;
        controller.attachHandler(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // A tap is accepted only when a DOWN was seen and the finger stayed within touch slop; an
        // UP after a larger move falls to the last branch and returns false. Both points use raw
        // screen coordinates, so they match what downPoint stores.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && downPoint != null &&
                !ScreenUtils.exceedsTouchSlop(context, downPoint.x, downPoint.y, (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {

            // Calculate the border of the annotation.
            final RectF boundingBox =
                    new RectF(motionEvent.getX(), motionEvent.getY(), motionEvent.getX(), motionEvent.getY());
            // The box starts as a single point at the view-relative touch position and is
            // converted to PDF coordinates with the page matrix.
            RectUtils.screenToPdfInPlace(boundingBox, pageLayout.getPdfToScreenMatrix(null));

            // Negative insets grow the point by 16 units on every side: a tap at PDF point (100,
            // 200) gives the box (84, 184) to (116, 216), 32 units square.
            boundingBox.inset(-16.0F, -16.0F);

            // Icon from the preferences.
            @NonNull
            String iconName =
                    controller.getFragment().getAnnotationPreferences().getNoteAnnotationIcon(AnnotationTool.NOTE);
            // Create note annotation.
            @NonNull
            final NoteAnnotation note = new NoteAnnotation(pageIndex, boundingBox, "", iconName);
            // The color is set after prepareNewAnnotation, so the NOTE color from the annotation
            // preferences is the last color applied before the note is added.
            controller.prepareNewAnnotation(note);
            note.setColor(controller.getFragment().getAnnotationPreferences().getColor(AnnotationTool.NOTE));

            // Add annotation to the document.
            final Completable completable = document.getInternal().getAnnotationProvider().addAnnotationToPageAsync(note);
            Analytics.getDefault();
            // The add runs on the computation scheduler and its callbacks run on the main thread,
            // because onComplete works with views and the fragment.
            completable.subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoggingCompletableObserver() {
                        @Override
                        public void onError(Throwable e) {
                            InternalLog.log(2, "NoteCreationHandler",
                                    e, "Failed to create note annotation.", new Object[0]);
                        }

                        @Override
                        public void onComplete() {
                            // Only after a successful add is the note recorded for undo, selected,
                            // put into editing mode and shown in the editor; on failure the error
                            // is only logged.
                            controller.getUndoManager().record(AnnotationConverter.convert(note));
                            pageLayout.getPageEditor().selectAnnotations(false, new Annotation[]{note});
                            controller.getFragment().enterAnnotationEditingMode(note);
                            eventBus.post(new Commands.ShowAnnotationEditor(note, true));
                            Analytics.builder().setName("create_annotation").addAnnotationData(note).send();
                        }
                    });

            // Clearing the pending tap keeps a later UP without a fresh DOWN from creating another
            // note.
            downPoint = null;
            return true;
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The DOWN is reported as handled, and its position is stored for the slop check on
            // UP.
            downPoint = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix pdfFromViewMatrix) {
        // Intentionally left empty.
    }

    @Override
    public final void drawOverlay(Canvas canvas) {
        // Intentionally left empty.
    }

    @Override
    public final boolean onCancel() {
        return false;
    }

    @Override
    public final boolean onDismiss() {
        controller.detachHandler(this);
        return false;
    }

    @Override
    public final boolean onClose() {
        controller.detachHandler(this);
        return false;
    }

    @NonNull
    @Override
    public final AnnotationCreationType getAnnotationType() {
        return AnnotationCreationType.NOTE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.NOTE;
    }
}
