// Stand-in for the PDF SDK's multi-point shape base (not served): called members only.
// The shape of a line, polyline or polygon being drawn: its points are kept in unscaled view
// coordinates (as the ink shape keeps its strokes); draw() scales the geometry and keeps the paint
// unscaled, drawScaled() does the opposite. Annotation points are PDF coordinates: they are the
// shape's points times the scale, mapped by the to-PDF matrix.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BaseLineAnnotation;
import com.pspdfkit.annotations.BorderStyle;

import java.util.ArrayList;
import java.util.List;

public abstract class AnnotationProperties extends BorderedShape {

    @NonNull protected final List<PointF> points = new ArrayList<>();
    /** Set once the path is finished; a polygon's path is then closed. */
    protected boolean closed;

    public AnnotationProperties(@ColorInt int color, @ColorInt int fillColor, float strokeWidth,
                                @FloatRange(from = 0, to = 1) float alpha, @NonNull BorderStyle borderStyle,
                                @Nullable List<Integer> dashArray) {
        super(color, fillColor, strokeWidth, alpha, borderStyle, dashArray);
    }

    @Override
    public void addPoint(@NonNull PointF point, @NonNull Matrix matrix, float scale) {
        points.add(new PointF(point.x, point.y));
    }

    public void setPoints(@NonNull List<PointF> newPoints) {
        points.clear();
        for (PointF point : newPoints) {
            points.add(new PointF(point.x, point.y));
        }
    }

    public void finishPath() {
        closed = true;
    }

    @NonNull
    public List<PointF> getPoints() {
        return points;
    }

    /** The points in PDF coordinates: scaled by the scale, then mapped by the to-PDF matrix. */
    @NonNull
    protected List<PointF> transformPoints(@NonNull Matrix toPdfMatrix, float scale) {
        List<PointF> transformed = new ArrayList<>(points.size());
        for (PointF point : points) {
            transformed.add(new PointF(point.x * scale, point.y * scale));
        }
        MatrixUtils.mapPoints(transformed, toPdfMatrix);
        return transformed;
    }

    /** Told the page matrix and scale before each draw; sizes that depend on them are worked out here. */
    protected void updateScale(@NonNull Matrix matrix, float scale) {
    }

    /** Draws the shape; the geometry is multiplied by the scale. */
    protected abstract void drawShape(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float scale);

    @Override
    public void draw(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, @NonNull Matrix matrix, float scaleFactor) {
        updateScale(matrix, scaleFactor);
        applyPaints(paint, fillPaint, matrix, 1.0f);
        drawShape(canvas, paint, fillPaint, scaleFactor);
    }

    @Override
    public void drawScaled(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, @NonNull Matrix matrix, float scaleFactor) {
        updateScale(matrix, scaleFactor);
        applyPaints(paint, fillPaint, matrix, scaleFactor);
        drawShape(canvas, paint, fillPaint, 1.0f);
    }

    /**
     * Takes the annotation's style and, when asked, its points (PDF coordinates mapped by the
     * PDF-to-view matrix and divided by the scale). True when anything changed.
     */
    @Override
    public boolean applyAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float scale, boolean updateFields) {
        boolean changed = false;
        if (color != annotation.getColor()) {
            color = annotation.getColor();
            changed = true;
        }
        if (alpha != annotation.getAlpha()) {
            alpha = annotation.getAlpha();
            changed = true;
        }
        if (annotation instanceof BaseLineAnnotation) {
            BaseLineAnnotation line = (BaseLineAnnotation) annotation;
            if (strokeWidth != line.getLineWidth()) {
                strokeWidth = line.getLineWidth();
                changed = true;
            }
            if (fillColor != line.getFillColor()) {
                fillColor = line.getFillColor();
                changed = true;
            }
            if (borderStyle != line.getLineStyle()) {
                borderStyle = line.getLineStyle();
                changed = true;
            }
            List<Integer> lineDashArray = line.getDashArray();
            if (lineDashArray == null ? dashArray != null : !lineDashArray.equals(dashArray)) {
                dashArray = lineDashArray;
                changed = true;
            }
        }
        if (updateFields) {
            Matrix toView = new Matrix(matrix);
            toView.postScale(1.0f / scale, 1.0f / scale);
            List<PointF> viewPoints = new ArrayList<>();
            for (PointF point : AnnotationUtils.getPoints(annotation)) {
                viewPoints.add(new PointF(point.x, point.y));
            }
            MatrixUtils.mapPoints(viewPoints, toView);
            if (!viewPoints.equals(points)) {
                setPoints(viewPoints);
                changed = true;
            }
        }
        return changed;
    }
}
