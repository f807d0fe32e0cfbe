// Stand-in for the PDF SDK's BaseShapeCreationMode (not served): called members only.
// Builds a shape of many points by taps: each tap adds a point; from the second point on the
// shape is an annotation of the page that later taps update. A change of the tool's style starts
// a new shape. The page plumbing (attach, matrix, drawing, adding to the page) is BaseCreationMode's.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;

import java.util.List;

public abstract class BaseShapeCreationMode extends BaseCreationMode {

    @Nullable private Annotation annotation;
    @Nullable private PointF downPoint;

    protected BaseShapeCreationMode(@NonNull AnnotationController controller) {
        super(controller);
    }

    /** A new shape in the tool's current style. */
    @NonNull
    @Override
    protected abstract AnnotationProperties createProperties();

    /** True when the tool's style differs from the shape's, so the next point starts a new shape. */
    protected boolean isPropertiesChanged() {
        if (shape == null) {
            return true;
        }
        AnnotationProperties properties = (AnnotationProperties) shape;
        List<Integer> dashArray = controller.getBorderDashArray();
        return properties.color != controller.getColor() || properties.fillColor != controller.getFillColor()
                || properties.strokeWidth != controller.getThickness() || properties.alpha != controller.getAlpha()
                || properties.borderStyle != controller.getBorderStyle()
                || (dashArray == null ? properties.dashArray != null : !dashArray.equals(properties.dashArray));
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
        if (annotation == null) {
            annotation = shape.createAnnotation(pageIndex, viewToPdfMatrix(), scale);
            if (annotation != null) {
                addToPage(annotation);
            }
        } else if (shape.updateAnnotation(annotation, viewToPdfMatrix(), scale)) {
            document.getAnnotationProvider().notifyAnnotationUpdated(annotation);
        }
    }

    /** The shape is drawn over the page only until it is an annotation, which the page draws. */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (annotation == null) {
            super.drawOverlay(canvas);
        }
    }

    @Override
    public boolean onCancel() {
        annotation = null;
        return super.onCancel();
    }

    @Override
    public boolean onDismiss() {
        annotation = null;
        return super.onDismiss();
    }
}
