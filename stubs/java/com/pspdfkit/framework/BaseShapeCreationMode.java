// Stand-in for the PDF SDK's BaseShapeCreationMode (not served): called members only.
// Builds a shape of many points by taps: each tap adds a point; from the second point on the
// shape is an annotation of the page that later taps update. A change of the tool's style starts
// a new shape. Shape points are view coordinates divided by the page's zoom.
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

import java.util.List;

public abstract class BaseShapeCreationMode implements AnnotationToolModeHandler {

    @NonNull protected final AnnotationController controller;
    @Nullable protected AnnotationProperties shape;
    @Nullable protected PageLayout pageLayout;
    @Nullable private PdfDocument document;
    @Nullable private Annotation annotation;
    @Nullable private PointF downPoint;
    private int pageIndex;
    @NonNull private final Matrix pdfToViewMatrix = new Matrix();
    @NonNull private final Paint paint = BaseShape.createStrokePaint();
    @NonNull private final Paint fillPaint = BaseShape.createFillPaint();

    protected BaseShapeCreationMode(@NonNull AnnotationController controller) {
        this.controller = controller;
    }

    /** A new shape in the tool's current style. */
    @NonNull
    protected abstract AnnotationProperties createProperties();

    /** True when the tool's style differs from the shape's, so the next point starts a new shape. */
    protected boolean isPropertiesChanged() {
        if (shape == null) {
            return true;
        }
        List<Integer> dashArray = controller.getBorderDashArray();
        return shape.color != controller.getColor() || shape.fillColor != controller.getFillColor()
                || shape.strokeWidth != controller.getThickness() || shape.alpha != controller.getAlpha()
                || shape.borderStyle != controller.getBorderStyle()
                || (dashArray == null ? shape.dashArray != null : !dashArray.equals(shape.dashArray));
    }

    @Override
    public void attach(@NonNull PageModeView parent, EventBus eventBus) {
        pageLayout = parent.getParentView();
        document = pageLayout.getState().document;
        pageIndex = pageLayout.getState().pageIndex;
        pdfToViewMatrix.set(pageLayout.getPdfToViewMatrix(null));
        controller.attachHandler(this);
    }

    private float scale() {
        return pageLayout != null ? pageLayout.getState().zoomScale : 1f;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        if (pageLayout == null) {
            return false;
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new PointF(motionEvent.getRawX(), motionEvent.getRawY());
                return true;
            case MotionEvent.ACTION_UP:
                if (downPoint == null || DimensionUtils.exceedsTouchSlop(pageLayout.getContext(), (int) downPoint.x, (int) downPoint.y,
                        (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                    downPoint = null;
                    return false;
                }
                downPoint = null;
                addPoint(motionEvent.getX(), motionEvent.getY());
                pageLayout.invalidateOverlay();
                return true;
            case MotionEvent.ACTION_CANCEL:
                downPoint = null;
                return false;
            default:
                return downPoint != null;
        }
    }

    private void addPoint(float x, float y) {
        float scale = scale();
        if (isPropertiesChanged()) {
            shape = createProperties();
            annotation = null;
        }
        shape.addPoint(new PointF(x / scale, y / scale), pdfToViewMatrix, scale);
        if (document == null) {
            return;
        }
        Matrix toPdf = new Matrix();
        pdfToViewMatrix.invert(toPdf);
        if (annotation == null) {
            annotation = shape.createAnnotation(pageIndex, toPdf, scale);
            if (annotation != null) {
                controller.prepareNewAnnotation(annotation);
                document.getAnnotationProvider().addAnnotationToPage(annotation);
                controller.getUndoManager().record(AnnotationConverter.toCreateChange(annotation));
            }
        } else if (shape.updateAnnotation(annotation, toPdf, scale)) {
            document.getAnnotationProvider().notifyAnnotationUpdated(annotation);
        }
    }

    @Override
    public void onMatrixChanged(@NonNull Matrix screenFromPdfMatrix) {
        pdfToViewMatrix.set(screenFromPdfMatrix);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (shape != null && annotation == null) {
            shape.draw(canvas, paint, fillPaint, pdfToViewMatrix, scale());
        }
    }

    @Override
    public boolean onCancel() {
        shape = null;
        annotation = null;
        return false;
    }

    @Override
    public boolean onDismiss() {
        shape = null;
        annotation = null;
        controller.detachHandler(this);
        return false;
    }

    @Override
    public boolean onClose() {
        return onDismiss();
    }
}
