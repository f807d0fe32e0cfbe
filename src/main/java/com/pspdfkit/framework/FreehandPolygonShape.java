/*
 * Keeps a Path built from the shape's points and draws it as an optional fill plus a stroke. The
 * path is rebuilt on every addPoint and setPoints and closed on finishPath. When alpha is below 1,
 * drawing goes into an offscreen layer, and the stroke area is erased before stroking so the
 * stroke does not blend with the fill. At any scale other than 1, the path is copied through a
 * scale matrix into a second path, and the kept path is left unchanged. createAnnotation and
 * updateAnnotation turn the points, converted by transformPoints, into a new PolygonAnnotation or
 * new points for an existing one.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.PolygonAnnotation;

import java.util.List;

/**
 * A shape that draws a polygon, optionally filled, and creates {@link PolygonAnnotation}s from its points.
 */
public final class FreehandPolygonShape extends AnnotationProperties {
    /**
     * Outline in unscaled view coordinates, rebuilt from all points by updatePath and reused by
     * every draw.
     */
    @NonNull
    private final Path path = new Path();
    /**
     * Scratch path and matrix for drawing at a scale other than 1, so scaling never alters path
     * itself.
     */
    @NonNull
    private final Path transformedPath = new Path();
    @NonNull
    private final Matrix scaleMatrix = new Matrix();
    /**
     * Reused target for canvas.getClipBounds when sizing the alpha layer.
     */
    @NonNull
    private final Rect clipRect = new Rect();

    public FreehandPolygonShape(@ColorInt int color, @ColorInt int fillColor, float strokeWidth, @FloatRange(from = 0.0d, to = 1.0d) float alpha,
            @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        super(color, fillColor, strokeWidth, alpha, borderStyle, dashArray);
    }

    /**
     * Defaults are color and fill 0, stroke width 1, fully opaque, a solid border and no dashes.
     */
    public FreehandPolygonShape() {
        this(0, 0, 1.0f, 1.0f, BorderStyle.SOLID, null);
    }

    @Override
    public final void addPoint(@NonNull PointF point, @NonNull Matrix matrix, float scale) {
        super.addPoint(point, matrix, scale);
        // Rebuilding after each added point keeps path in step with points before the next draw.
        updatePath();
    }

    @Override
    public final void setPoints(@NonNull List<PointF> newPoints) {
        super.setPoints(newPoints);
        updatePath();
    }

    @Override
    public final void finishPath() {
        super.finishPath();
        // The super call runs first; close then joins the last point back to the first without
        // waiting for updatePath.
        this.path.close();
    }

    @Override
    protected final void drawShape(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float scale) {
        // Fewer than two points draw nothing.
        if (this.points.size() >= 2) {
            // Restoring to saveCount also drops the alpha layer when one was pushed.
            int saveCount = canvas.save();
            // Below full opacity, everything goes into a layer, so the CLEAR step in
            // drawPathWithClearMode erases only pixels of this shape and not what was drawn on the
            // canvas before it.
            if (this.alpha < 1.0f) {
                // The layer covers only the current clip when one is known, otherwise the whole
                // canvas; ALL_SAVE_FLAG is the legacy all-flags save mask.
                if (canvas.getClipBounds(this.clipRect)) {
                    canvas.saveLayer(this.clipRect.left, this.clipRect.top, this.clipRect.right,
                            this.clipRect.bottom, null, Canvas.ALL_SAVE_FLAG);
                } else {
                    canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                }
            }
            // A fill needs at least three points, because two points enclose no area.
            if (fillPaint != null && this.points.size() > 2) {
                // The scaled copy goes into transformedPath so path stays unscaled for later draws
                // and rebuilds.
                if (scale != 1.0f) {
                    this.scaleMatrix.setScale(scale, scale);
                    ColorFilterUtils.copyAndTransformPath(this.path, this.transformedPath, this.scaleMatrix);
                    canvas.drawPath(this.transformedPath, fillPaint);
                } else {
                    canvas.drawPath(this.path, fillPaint);
                }
            }
            // The stroke is drawn after the fill so that it lies on top.
            if (scale != 1.0f) {
                this.scaleMatrix.setScale(scale, scale);
                ColorFilterUtils.copyAndTransformPath(this.path, this.transformedPath, this.scaleMatrix);
                drawPathWithClearMode(canvas, this.transformedPath, paint, fillPaint);
            } else {
                drawPathWithClearMode(canvas, this.path, paint, fillPaint);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    private void drawPathWithClearMode(@NonNull Canvas canvas, @NonNull Path path, @NonNull Paint paint, @Nullable Paint fillPaint) {
        // Clear the stroke area first so a translucent stroke does not blend with the fill below it.
        if (fillPaint != null && this.points.size() > 2 && this.alpha < 1.0f) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
            // Resetting the xfermode keeps the shared paint in normal mode for the real stroke
            // below and for later callers.
            paint.setXfermode(null);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Needs at least one point, since it reads get(0). The loop starts at 0, so points A, B, C
     * give moveTo A, then lineTo A, B, C, with a zero-length first segment.
     */
    private void updatePath() {
        this.path.reset();
        this.path.moveTo(this.points.get(0).x, this.points.get(0).y);
        for (int i = 0; i < this.points.size(); i++) {
            this.path.lineTo(this.points.get(i).x, this.points.get(i).y);
        }
        if (this.closed) {
            this.path.close();
        }
        // With EVEN_ODD, where a freehand outline crosses itself, areas enclosed an even number of
        // times stay unfilled.
        this.path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    @Nullable
    public final Annotation createAnnotation(int pageIndex, @NonNull Matrix matrix, float scaleFactor) {
        // transformPoints converts the points with matrix and scaleFactor; fewer than two results
        // give no annotation.
        List<PointF> transformPoints = transformPoints(matrix, scaleFactor);
        if (transformPoints.size() < 2) {
            return null;
        }
        PolygonAnnotation polygonAnnotation = new PolygonAnnotation(pageIndex, transformPoints);
        polygonAnnotation.setColor(this.color);
        polygonAnnotation.setAlpha(this.alpha);
        polygonAnnotation.setLineWidth(this.strokeWidth);
        polygonAnnotation.setLineStyle(this.borderStyle);
        // A null dashArray leaves the annotation's dash array unset.
        if (this.dashArray != null) {
            polygonAnnotation.setDashArray(AnnotationListUtils.toDashArray(this.dashArray));
        }
        polygonAnnotation.setFillColor(this.fillColor);
        return polygonAnnotation;
    }

    @Override
    public final boolean updateAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float scaleFactor) {
        // Only the points of a PolygonAnnotation are updated; color, width and other style values
        // stay as they are, and other annotation types return false.
        boolean updated = false;
        List<PointF> transformPoints = transformPoints(matrix, scaleFactor);
        if (transformPoints.size() < 2) {
            return false;
        }
        if (annotation instanceof PolygonAnnotation) {
            PolygonAnnotation polygonAnnotation = (PolygonAnnotation) annotation;
            // Comparing first skips writing unchanged points, so true is returned only on a real
            // change.
            if (!polygonAnnotation.getPoints().equals(transformPoints)) {
                polygonAnnotation.setPoints(transformPoints);
                updated = true;
            }
        }
        return updated;
    }
}
