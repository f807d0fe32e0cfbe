/*
 * Draws an open line through the shape's points, with optional decorations at the first and last
 * ends, and creates or updates PolylineAnnotations from those points. drawShape calls
 * computeLineEndPoint once per end, and that method writes endX, endY and endAngle into fields
 * that drawShape copies out before the second call overwrites them. For decorations that do not
 * end at the point, the line is shortened by the decoration length so it stops at the decoration's
 * base. drawShape then strokes the line path, and drawLineEnd draws each decoration from
 * LineEndPaths, rotated and moved to its end point. updateScale keeps strokeScale and arrowLength
 * in step with the view matrix, and applyAnnotation copies line ends from line and polyline
 * annotations.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.PolylineAnnotation;

import java.util.List;

public class PolylineShape extends AnnotationProperties {
    /**
     * Polyline in unscaled view coordinates, rebuilt on each drawShape; drawLineEnd passes it,
     * with lineMatrix, to LineEndPaths.createLineEndPath only after the line itself has been
     * drawn.
     */
    @NonNull
    protected final Path linePath = new Path();
    @NonNull
    protected final Path transformedLinePath = new Path();
    /**
     * Shared scratch matrix: drawShape uses it for the scaled copy, and drawLineEnd resets it with
     * setScale before building the decoration transform.
     */
    @NonNull
    protected final Matrix lineMatrix = new Matrix();
    /**
     * Stroke width mapped through the view matrix and divided by the scale, set by updateScale; it
     * sizes the decorations and their lengths.
     */
    private float strokeScale = 1.0f;
    /**
     * Passed with strokeScale and arrowLength to LineEndPaths.safeInterpolate to size the
     * decorations.
     */
    private float arrowWidthFactor = 1.75f;
    /**
     * Base decoration length of 12, remapped by updateScale in the same way as strokeScale.
     */
    private float arrowLength = 12.0f;
    @NonNull
    protected Pair<LineEndType, LineEndType> lineEnds;
    /**
     * Output of computeLineEndPoint for one end, overwritten by each call: the adjusted end point
     * and the segment angle.
     */
    private float endX;
    private float endY;
    private float endAngle;

    public PolylineShape(int color, int fillColor, float strokeWidth, @FloatRange(from = 0.0d, to = 1.0d) float alpha, @NonNull BorderStyle borderStyle,
            @Nullable List<Integer> dashArray, @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(color, fillColor, strokeWidth, alpha, borderStyle, dashArray);
        this.lineEnds = lineEnds;
    }

    public PolylineShape() {
        this(0, 0, 1.0f, 1.0f, BorderStyle.SOLID, null, Pair.create(LineEndType.NONE, LineEndType.NONE));
    }

    /**
     * Decoration length for the end at pointF toward pointF2, taken from
     * LineEndPaths.safeInterpolate with the current strokeScale, width factor and arrow length.
     */
    private float computeArrowLength(@NonNull PointF pointF, @NonNull PointF pointF2) {
        return LineEndPaths.safeInterpolate(pointF, pointF2, this.strokeScale, this.arrowWidthFactor, this.arrowLength);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Comparison of floating point numbers here is expected.", value = "FE_FLOATING_POINT_EQUALITY")
    private void computeLineEndPoint(@NonNull LineEndType lineEndType, @NonNull PointF pointF, @NonNull PointF pointF2) {
        this.endX = pointF.x;
        this.endY = pointF.y;
        float otherX = pointF2.x;
        float otherY = pointF2.y;
        this.endAngle = 0.0f;
        if (lineEndType != LineEndType.NONE) {
            boolean endsAtPoint;
            float computeArrowLength = computeArrowLength(pointF, pointF2);
            // Equal coordinates are nudged by 0.01 in the local copies only, so the direction and
            // angle never come from a zero-length segment.
            if (this.endX == otherX) {
                otherX += 0.01f;
            }
            if (this.endY == otherY) {
                otherY += 0.01f;
            }
            float sqrt = (float) Math.sqrt(Math.pow(otherX - this.endX, 2.0d) + Math.pow(otherY - this.endY, 2.0d));
            // The length is clamped to at least 0.001 so the division below cannot be by zero.
            if (sqrt <= 0.001f) {
                sqrt = 0.001f;
            }
            float directionX = (otherX - this.endX) / sqrt;
            float directionY = (otherY - this.endY) / sqrt;
            // Example: pointF (0,10) and pointF2 (10,10) nudge otherY to 10.01, giving
            // atan2(-0.01, 10), which is about 0.
            this.endAngle = (float) Math.atan2(this.endY - otherY, otherX - this.endX);
            switch (lineEndType) {
                case NONE:
                case OPEN_ARROW:
                case BUTT:
                case SLASH:
                    endsAtPoint = true;
                    break;
                case REVERSE_OPEN_ARROW:
                case REVERSE_CLOSED_ARROW:
                case CLOSED_ARROW:
                case SQUARE:
                case CIRCLE:
                case DIAMOND:
                    endsAtPoint = false;
                    break;
                default:
                    endsAtPoint = false;
                    break;
            }
            // Arrows, butt and slash keep the line's end at the point itself; the other types move
            // it inward along the segment by the decoration length. For an end at (0,0), a
            // neighbour at (10,0) and length 5, endX becomes about 5.
            if (endsAtPoint) {
                this.endX = pointF.x;
                this.endY = pointF.y;
                return;
            }
            this.endX = pointF.x + (directionX * computeArrowLength);
            this.endY = pointF.y + (directionY * computeArrowLength);
        }
    }

    /**
     * Draws one line end shape rotated by the given angle and placed at the point, scaled by the given scale.
     */
    private void drawLineEnd(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float scale, @NonNull LineEndType lineEndType,
            @NonNull PointF pointF, float length, float angle) {
        // Needs two points; a null fillPaint skips the fill.
        if (this.points.size() >= 2) {
            Path createLineEndPath = LineEndPaths.createLineEndPath(lineEndType, this.strokeScale, length, this.linePath, this.lineMatrix);
            // The transform scales to the draw scale, then rotates, then moves to the end point in
            // scaled coordinates, so the decoration sits at pointF times scale.
            this.lineMatrix.setScale(scale, scale);
            this.lineMatrix.postRotate((float) Math.toDegrees(angle));
            this.lineMatrix.postTranslate(pointF.x * scale, pointF.y * scale);
            ColorFilterUtils.copyAndTransformPath(createLineEndPath, this.transformedLinePath, this.lineMatrix);
            // The path effect and cap are cleared so dashes never break up a decoration, and both
            // are put back after drawing so the shared paint keeps the line's style.
            PathEffect pathEffect = paint.getPathEffect();
            Paint.Cap strokeCap = paint.getStrokeCap();
            paint.setPathEffect(null);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            if (fillPaint != null) {
                boolean filled;
                switch (lineEndType) {
                    case REVERSE_CLOSED_ARROW:
                    case CLOSED_ARROW:
                    case SQUARE:
                    case CIRCLE:
                    case DIAMOND:
                        filled = true;
                        break;
                    default:
                        filled = false;
                        break;
                }
                // Only the closed decoration types get a fill, and a fill color of 0, which is
                // fully transparent, skips it.
                if (filled && fillPaint.getColor() != 0) {
                    canvas.drawPath(this.transformedLinePath, fillPaint);
                }
            }
            // The outline is stroked over the fill.
            canvas.drawPath(this.transformedLinePath, paint);
            paint.setPathEffect(pathEffect);
            paint.setStrokeCap(strokeCap);
        }
    }

    @NonNull
    public final Pair<LineEndType, LineEndType> getLineEnds() {
        return this.lineEnds;
    }

    public final void setLineEnds(@NonNull Pair<LineEndType, LineEndType> pair) {
        this.lineEnds = pair;
    }

    /**
     * Unlike the polygon shape, this also copies the line ends onto the annotation.
     */
    @Override
    @Nullable
    public Annotation createAnnotation(int pageIndex, @NonNull Matrix matrix, float scaleFactor) {
        List<PointF> transformPoints = transformPoints(matrix, scaleFactor);
        if (transformPoints.size() < 2) {
            return null;
        }
        PolylineAnnotation polylineAnnotation = new PolylineAnnotation(pageIndex, transformPoints);
        polylineAnnotation.setColor(this.color);
        polylineAnnotation.setAlpha(this.alpha);
        polylineAnnotation.setFillColor(this.fillColor);
        polylineAnnotation.setLineWidth(this.strokeWidth);
        polylineAnnotation.setLineStyle(this.borderStyle);
        if (this.dashArray != null) {
            polylineAnnotation.setDashArray(AnnotationListUtils.toDashArray(this.dashArray));
        }
        polylineAnnotation.setLineEnds(this.lineEnds.first, this.lineEnds.second);
        return polylineAnnotation;
    }

    /**
     * Only the points of a PolylineAnnotation are updated; style and line ends are left unchanged,
     * and other types return false.
     */
    @Override
    public boolean updateAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float scaleFactor) {
        boolean changed = false;
        List<PointF> transformPoints = transformPoints(matrix, scaleFactor);
        if (transformPoints.size() < 2) {
            return false;
        }
        if (annotation instanceof PolylineAnnotation) {
            PolylineAnnotation polylineAnnotation = (PolylineAnnotation) annotation;
            if (!polylineAnnotation.getPoints().equals(transformPoints)) {
                polylineAnnotation.setPoints(transformPoints);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Returns true when the base class reports a change or the line ends differ. Line ends are
     * read only from LINE and POLYLINE annotations; for other types the current pair stays.
     */
    @Override
    public final boolean applyAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float scale, boolean updateFields) {
        boolean applyAnnotation = super.applyAnnotation(annotation, matrix, scale, updateFields);
        if (annotation.getType() == AnnotationType.LINE) {
            LineAnnotation lineAnnotation = (LineAnnotation) annotation;
            applyAnnotation |= !this.lineEnds.equals(lineAnnotation.getLineEnds());
            this.lineEnds = lineAnnotation.getLineEnds();
        } else if (annotation.getType() == AnnotationType.POLYLINE) {
            PolylineAnnotation polylineAnnotation = (PolylineAnnotation) annotation;
            applyAnnotation |= !this.lineEnds.equals(polylineAnnotation.getLineEnds());
            this.lineEnds = polylineAnnotation.getLineEnds();
        }
        return applyAnnotation;
    }

    @Override
    protected final void updateScale(@NonNull Matrix matrix, float scale) {
        super.updateScale(matrix, scale);
        // Dividing by scale gives unscaled view units that drawShape later multiplies by scale; if
        // mapLength returns 24 for 12 at scale 2, arrowLength is 12.
        this.strokeScale = MatrixUtils.mapLength(this.strokeWidth, matrix) / scale;
        this.arrowLength = MatrixUtils.mapLength(12.0f, matrix) / scale;
    }

    @Override
    protected final void drawShape(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float scale) {
        // Fewer than two points draw nothing.
        if (this.points.size() >= 2) {
            PointF pointF = this.points.get(0);
            PointF pointF2 = this.points.get(1);
            PointF pointF3 = this.points.get(this.points.size() - 2);
            PointF pointF4 = this.points.get(this.points.size() - 1);
            // The end fields are copied right after each call because the second call overwrites
            // them.
            computeLineEndPoint(this.lineEnds.first, pointF, pointF2);
            float firstEndX = this.endX;
            float firstEndY = this.endY;
            float firstEndAngle = this.endAngle;
            computeLineEndPoint(this.lineEnds.second, pointF4, pointF3);
            float lastEndX = this.endX;
            float lastEndY = this.endY;
            float lastEndAngle = this.endAngle;
            this.linePath.reset();
            this.linePath.moveTo(firstEndX, firstEndY);
            // With two points, pointF2 is the same object as the last point, so the path runs
            // straight from one adjusted end to the other.
            if (pointF2 == pointF4) {
                this.linePath.lineTo(lastEndX, lastEndY);
            } else {
                this.linePath.lineTo(pointF2.x, pointF2.y);
            }
            // Middle points are added unchanged, and only the first and last points are moved for
            // their decorations: A, B, C, D give A', B, C, D'.
            if (this.points.size() > 3) {
                for (int i = 2; i < this.points.size() - 1; i++) {
                    this.linePath.lineTo(this.points.get(i).x, this.points.get(i).y);
                }
            }
            if (pointF2 != pointF4) {
                this.linePath.lineTo(lastEndX, lastEndY);
            }
            // At scale 1 the path is drawn directly; otherwise a scaled copy is drawn so linePath
            // stays unscaled.
            if (scale != 1.0f) {
                this.lineMatrix.setScale(scale, scale);
                ColorFilterUtils.copyAndTransformPath(this.linePath, this.transformedLinePath, this.lineMatrix);
                canvas.drawPath(this.transformedLinePath, paint);
            } else {
                canvas.drawPath(this.linePath, paint);
            }
            // Decorations are drawn after the line so they lie on top; drawLineEnd receives PI
            // minus the stored angle as its rotation.
            if (this.lineEnds.first != LineEndType.NONE) {
                drawLineEnd(canvas, paint, fillPaint, scale, this.lineEnds.first, pointF, computeArrowLength(pointF, pointF2), (float) (Math.PI - firstEndAngle));
            }
            if (this.lineEnds.second != LineEndType.NONE) {
                drawLineEnd(canvas, paint, fillPaint, scale, this.lineEnds.second, pointF4, computeArrowLength(pointF3, pointF4), (float) (Math.PI - lastEndAngle));
            }
        }
    }
}
