// Stand-in for the PDF SDK's BaseCreationMode (not served): called members only.
// Draws a shape with one finger: the drag's points go into the shape the subclass makes, the
// shape is drawn over the page while the finger is down, and on release it becomes an annotation
// on the page (recorded for undo). Shape points are view coordinates divided by the page's zoom.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

public abstract class BaseCreationMode implements AnnotationToolModeHandler {

    @NonNull protected final AnnotationController controller;
    @Nullable protected BaseShape shape;
    @Nullable protected PageLayout pageLayout;
    @Nullable PdfDocument document;
    int pageIndex;
    @NonNull final Matrix pdfToViewMatrix = new Matrix();
    @NonNull private final Paint paint = BaseShape.createStrokePaint();
    @NonNull private final Paint fillPaint = BaseShape.createFillPaint();

    protected BaseCreationMode(@NonNull AnnotationController controller) {
        this.controller = controller;
    }

    /** A new shape in the tool's current style. */
    @NonNull
    protected abstract BaseShape createProperties();

    @Override
    public void attach(@NonNull PageModeView parent, EventBus eventBus) {
        pageLayout = parent.getParentView();
        document = pageLayout.getState().document;
        pageIndex = pageLayout.getState().pageIndex;
        pdfToViewMatrix.set(pageLayout.getPdfToViewMatrix(null));
        controller.attachHandler(this);
    }

    float scale() {
        return pageLayout != null ? pageLayout.getState().zoomScale : 1f;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        if (pageLayout == null) {
            return false;
        }
        float scale = scale();
        PointF point = new PointF(motionEvent.getX() / scale, motionEvent.getY() / scale);
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                shape = createProperties();
                shape.addPoint(point, pdfToViewMatrix, scale);
                shape.addPoint(new PointF(point.x, point.y), pdfToViewMatrix, scale);
                break;
            case MotionEvent.ACTION_MOVE:
                if (shape == null) {
                    return false;
                }
                shape.addPoint(point, pdfToViewMatrix, scale);
                break;
            case MotionEvent.ACTION_UP:
                if (shape == null) {
                    return false;
                }
                shape.addPoint(point, pdfToViewMatrix, scale);
                commitShape(scale);
                break;
            case MotionEvent.ACTION_CANCEL:
                shape = null;
                break;
            default:
                return false;
        }
        pageLayout.invalidateOverlay();
        return true;
    }

    /** Makes the drawn shape an annotation of the page, when it is one (a line needs two distinct points). */
    private void commitShape(float scale) {
        BaseShape drawn = shape;
        shape = null;
        if (drawn == null || document == null) {
            return;
        }
        Annotation annotation = drawn.createAnnotation(pageIndex, viewToPdfMatrix(), scale);
        if (annotation != null) {
            addToPage(annotation);
        }
    }

    /** The matrix from this page's view coordinates to PDF points. */
    @NonNull
    Matrix viewToPdfMatrix() {
        Matrix toPdf = new Matrix();
        pdfToViewMatrix.invert(toPdf);
        return toPdf;
    }

    /** Adds a new annotation (with the author of the preferences) to the page, recorded for undo. */
    void addToPage(@NonNull Annotation annotation) {
        controller.prepareNewAnnotation(annotation);
        document.getAnnotationProvider().addAnnotationToPage(annotation);
        controller.getUndoManager().record(AnnotationConverter.toCreateChange(annotation));
    }

    @Override
    public void onMatrixChanged(@NonNull Matrix screenFromPdfMatrix) {
        pdfToViewMatrix.set(screenFromPdfMatrix);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (shape != null) {
            shape.draw(canvas, paint, fillPaint, pdfToViewMatrix, scale());
        }
    }

    @Override
    public boolean onCancel() {
        shape = null;
        return false;
    }

    @Override
    public boolean onDismiss() {
        shape = null;
        controller.detachHandler(this);
        return false;
    }

    @Override
    public boolean onClose() {
        return onDismiss();
    }
}
