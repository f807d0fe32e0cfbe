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
    @NonNull
    protected final Path linePath = new Path();
    @NonNull
    protected final Path transformedLinePath = new Path();
    @NonNull
    protected final Matrix lineMatrix = new Matrix();
    private float strokeScale = 1.0f;
    private float arrowWidthFactor = 1.75f;
    private float arrowLength = 12.0f;
    @NonNull
    protected Pair<LineEndType, LineEndType> lineEnds;
    private float endX;
    private float endY;
    private float endAngle;

    public PolylineShape(int i, int i2, float f, @FloatRange(from = 0.0d, to = 1.0d) float f2, @NonNull BorderStyle borderStyle,
            @Nullable List<Integer> list, @NonNull Pair<LineEndType, LineEndType> pair) {
        super(i, i2, f, f2, borderStyle, list);
        this.lineEnds = pair;
    }

    public PolylineShape() {
        this(0, 0, 1.0f, 1.0f, BorderStyle.SOLID, null, Pair.create(LineEndType.NONE, LineEndType.NONE));
    }

    /**
     * Arrow length for the segment between the two points, based on the stroke scale, width factor
     * and base length.
     */
    private float computeArrowLength(@NonNull PointF pointF, @NonNull PointF pointF2) {
        return LineEndPaths.safeInterpolate(pointF, pointF2, this.strokeScale, this.arrowWidthFactor, this.arrowLength);
    }

    /**
     * Moves the line end back along the segment for line ends that would otherwise overlap the
     * stroke, and stores the end position and angle in endX, endY and endAngle.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Comparison of floating point numbers here is expected.", value = "FE_FLOATING_POINT_EQUALITY")
    private void computeLineEndPoint(@NonNull LineEndType lineEndType, @NonNull PointF pointF, @NonNull PointF pointF2) {
        this.endX = pointF.x;
        this.endY = pointF.y;
        float f = pointF2.x;
        float f2 = pointF2.y;
        this.endAngle = 0.0f;
        if (lineEndType != LineEndType.NONE) {
            boolean z;
            float computeArrowLength = computeArrowLength(pointF, pointF2);
            // A small offset on equal coordinates keeps the direction and the angle defined when
            // the two points share an axis.
            if (this.endX == f) {
                f += 0.01f;
            }
            if (this.endY == f2) {
                f2 += 0.01f;
            }
            float sqrt = (float) Math.sqrt(Math.pow(f - this.endX, 2.0d) + Math.pow(f2 - this.endY, 2.0d));
            // The length is kept at least 0.001 so the division below never divides by zero.
            if (sqrt <= 0.001f) {
                sqrt = 0.001f;
            }
            float directionX = (f - this.endX) / sqrt;
            float directionY = (f2 - this.endY) / sqrt;
            // The y difference is flipped so the angle is measured with y pointing up.
            this.endAngle = (float) Math.atan2(this.endY - f2, f - this.endX);
            switch (lineEndType) {
                case NONE:
                case OPEN_ARROW:
                case BUTT:
                case SLASH:
                    z = true;
                    break;
                case REVERSE_OPEN_ARROW:
                case REVERSE_CLOSED_ARROW:
                case CLOSED_ARROW:
                case SQUARE:
                case CIRCLE:
                case DIAMOND:
                    z = false;
                    break;
                default:
                    z = false;
                    break;
            }
            // Open and flat ends meet the line at the point itself; closed and filled shapes pull
            // the line back by the arrow length so it ends at the shape's base.
            if (z) {
                this.endX = pointF.x;
                this.endY = pointF.y;
                return;
            }
            // Example: a point at (0,0) toward (10,0) with arrow length 12 gives an end at (12,0).
            this.endX = pointF.x + (directionX * computeArrowLength);
            this.endY = pointF.y + (directionY * computeArrowLength);
        }
    }

    /**
     * Draws one line end shape rotated by the given angle and placed at the point, scaled by f.
     */
    private void drawLineEnd(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint paint2, float f, @NonNull LineEndType lineEndType,
            @NonNull PointF pointF, float f2, float f3) {
        if (this.points.size() >= 2) {
            Path createLineEndPath = LineEndPaths.createLineEndPath(lineEndType, this.strokeScale, f2, this.linePath, this.lineMatrix);
            this.lineMatrix.setScale(f, f);
            // Scale first, then rotate, then translate, so the point is moved in scaled
            // coordinates and the rotation happens about the origin.
            this.lineMatrix.postRotate((float) Math.toDegrees(f3));
            this.lineMatrix.postTranslate(pointF.x * f, pointF.y * f);
            ColorFilterUtils.copyAndTransformPath(createLineEndPath, this.transformedLinePath, this.lineMatrix);
            // Dashes and the cap are turned off for the end shape so it is drawn solid, then
            // restored since the paint is shared.
            PathEffect pathEffect = paint.getPathEffect();
            Paint.Cap strokeCap = paint.getStrokeCap();
            paint.setPathEffect(null);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            if (paint2 != null) {
                boolean z;
                switch (lineEndType) {
                    case REVERSE_CLOSED_ARROW:
                    case CLOSED_ARROW:
                    case SQUARE:
                    case CIRCLE:
                    case DIAMOND:
                        z = true;
                        break;
                    default:
                        z = false;
                        break;
                }
                // Only closed shapes are filled, and not with a fully transparent fill color.
                if (z && paint2.getColor() != 0) {
                    canvas.drawPath(this.transformedLinePath, paint2);
                }
            }
            canvas.drawPath(this.transformedLinePath, paint);
            paint.setPathEffect(pathEffect);
            paint.setStrokeCap(strokeCap);
        }
    }

    @NonNull
    public final Pair<LineEndType, LineEndType> getLineEnds() {
        return this.lineEnds;
    }

    /**
     * Sets the line end types for the first and last points.
     */
    public final void setLineEnds(@NonNull Pair<LineEndType, LineEndType> pair) {
        this.lineEnds = pair;
    }

    @Override
    @Nullable
    public Annotation createAnnotation(int i, @NonNull Matrix matrix, float f) {
        List<PointF> transformPoints = transformPoints(matrix, f);
        if (transformPoints.size() < 2) {
            return null;
        }
        PolylineAnnotation polylineAnnotation = new PolylineAnnotation(i, transformPoints);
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

    @Override
    public boolean updateAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float f) {
        boolean z = false;
        List<PointF> transformPoints = transformPoints(matrix, f);
        if (transformPoints.size() < 2) {
            return false;
        }
        if (annotation instanceof PolylineAnnotation) {
            PolylineAnnotation polylineAnnotation = (PolylineAnnotation) annotation;
            if (!polylineAnnotation.getPoints().equals(transformPoints)) {
                polylineAnnotation.setPoints(transformPoints);
                z = true;
            }
        }
        return z;
    }

    @Override
    public final boolean applyAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float f, boolean z) {
        // The result is true if either the base properties or the line ends changed.
        boolean applyAnnotation = super.applyAnnotation(annotation, matrix, f, z);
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
    protected final void updateScale(@NonNull Matrix matrix, float f) {
        super.updateScale(matrix, f);
        // Stroke width and base arrow length 12 are mapped through the matrix and divided by the
        // scale to give sizes in path coordinates.
        this.strokeScale = MatrixUtils.mapLength(this.strokeWidth, matrix) / f;
        this.arrowLength = MatrixUtils.mapLength(12.0f, matrix) / f;
    }

    /**
     * Builds the line from points adjusted for the line ends and draws the ends on top.
     */
    @Override
    protected final void drawShape(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint paint2, float f) {
        if (this.points.size() >= 2) {
            PointF pointF = this.points.get(0);
            PointF pointF2 = this.points.get(1);
            PointF pointF3 = this.points.get(this.points.size() - 2);
            PointF pointF4 = this.points.get(this.points.size() - 1);
            computeLineEndPoint(this.lineEnds.first, pointF, pointF2);
            float f2 = this.endX;
            float f3 = this.endY;
            float f4 = this.endAngle;
            // Both ends are worked out before the path is built, because computeLineEndPoint
            // reuses the same fields for its result.
            computeLineEndPoint(this.lineEnds.second, pointF4, pointF3);
            float f5 = this.endX;
            float f6 = this.endY;
            float f7 = this.endAngle;
            this.linePath.reset();
            this.linePath.moveTo(f2, f3);
            // With two points the second point is also the last, so the line runs straight to the
            // adjusted end.
            if (pointF2 == pointF4) {
                this.linePath.lineTo(f5, f6);
            } else {
                this.linePath.lineTo(pointF2.x, pointF2.y);
            }
            if (this.points.size() > 3) {
                // Interior points from index 2 up to the next-to-last are added unchanged.
                for (int i = 2; i < this.points.size() - 1; i++) {
                    this.linePath.lineTo(this.points.get(i).x, this.points.get(i).y);
                }
            }
            if (pointF2 != pointF4) {
                this.linePath.lineTo(f5, f6);
            }
            if (f != 1.0f) {
                this.lineMatrix.setScale(f, f);
                ColorFilterUtils.copyAndTransformPath(this.linePath, this.transformedLinePath, this.lineMatrix);
                canvas.drawPath(this.transformedLinePath, paint);
            } else {
                canvas.drawPath(this.linePath, paint);
            }
            if (this.lineEnds.first != LineEndType.NONE) {
                // Each end is rotated by pi minus its angle so the shape points away from the
                // line.
                drawLineEnd(canvas, paint, paint2, f, this.lineEnds.first, pointF, computeArrowLength(pointF, pointF2), (float) (Math.PI - f4));
            }
            if (this.lineEnds.second != LineEndType.NONE) {
                drawLineEnd(canvas, paint, paint2, f, this.lineEnds.second, pointF4, computeArrowLength(pointF3, pointF4), (float) (Math.PI - f7));
            }
        }
    }
}
