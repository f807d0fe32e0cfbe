/*
 * Two-point line shape built on BaseLineShape, which holds the points and line ends. The first two
 * addPoint calls store the start and end, and later calls only move the end. createAnnotation maps
 * both points into PDF space with toPdfMatrix and scaleFactor and builds a LineAnnotation with
 * this shape's color, alpha, width, style, ends, dashes and fill. updateAnnotation writes back
 * only changed endpoints, not the style.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;

import java.util.List;

public final class LineShape extends BaseLineShape {

  public LineShape() {
    // Defaults: transparent stroke and fill, width 1, full alpha, solid style, no dash pattern and
    // no decoration at either end.
    this(Color.TRANSPARENT, Color.TRANSPARENT, 1.0f, 1.0f, BorderStyle.SOLID, null, new Pair<>(LineEndType.NONE, LineEndType.NONE));
  }

  public LineShape(@ColorInt int color, @ColorInt int fillColor, float strokeWidth, @FloatRange(from = 0.0, to = 1.0) float alpha, @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray, @NonNull Pair<LineEndType, LineEndType> lineEnds) {
    super(color, fillColor, strokeWidth, alpha, borderStyle, dashArray, lineEnds);
  }

  @Override
  public final void addPoint(@NonNull PointF newPoint, @NonNull Matrix matrix, float scaleFactor) {
    final List<PointF> points = getPoints();
    // After two points, a drag moves the end instead of adding a third point, so the line always
    // has at most two.
    if (points.size() < 2) {
      // Fewer than two points yet, let the base class add the new one.
      super.addPoint(newPoint, matrix, scaleFactor);
    } else {
      // Both points exist, move the end point to the newly added one.
      final PointF oldPoint = points.get(1);
      // Copies the coordinates into the stored end point, so the newPoint object itself is not
      // kept.
      oldPoint.set(newPoint);
    }
  }

  public final void setEndpoints(float startX, float startY, float endX, float endY) {
    computeArrowLength(new PointF(startX, startY), new PointF(endX, endY));
  }

  @Nullable
  private PointF getStartPoint(@NonNull Matrix matrix, float scaleFactor) {
    // Maps every point on each call; null until both points exist.
    final List<PointF> points = transformPoints(matrix, scaleFactor);
    return points.size() < 2 ? null : points.get(0);
  }

  @Nullable
  private PointF getEndPoint(@NonNull Matrix matrix, float scaleFactor) {
    final List<PointF> points = transformPoints(matrix, scaleFactor);
    return points.size() < 2 ? null : points.get(1);
  }

  @Nullable
  @Override
  public final Annotation createAnnotation(int pageIndex, @NonNull Matrix toPdfMatrix, float scaleFactor) {
    final PointF startPoint = getStartPoint(toPdfMatrix, scaleFactor);
    final PointF endPoint = getEndPoint(toPdfMatrix, scaleFactor);
    LineAnnotation annotation = null;

    // Returns null until both points exist.
    if (startPoint != null && endPoint != null) {
      annotation = new LineAnnotation(pageIndex, startPoint, endPoint);
      annotation.setColor(color);
      annotation.setAlpha(alpha);
      annotation.setLineWidth(strokeWidth);
      annotation.setLineStyle(borderStyle);
      annotation.setLineEnds(getLineEnds().first, getLineEnds().second);
      // A null dashArray leaves the annotation's dash array unset.
      if (dashArray != null) {
        annotation.setDashArray(AnnotationListUtils.toDashArray(dashArray));
      }
      annotation.setFillColor(fillColor);
    }
    return annotation;
  }

  @Override
  public final boolean updateAnnotation(@NonNull Annotation annotation, @NonNull Matrix toPdfMatrix, float scaleFactor) {
    final PointF startPoint = getStartPoint(toPdfMatrix, scaleFactor);
    final PointF endPoint = getEndPoint(toPdfMatrix, scaleFactor);
    boolean result = false;
    // False when either point is missing or the annotation isn't a LineAnnotation; color, width
    // and the other styles are not synced here.
    if (startPoint != null && endPoint != null && annotation instanceof LineAnnotation) {
      final LineAnnotation lineAnnotation = (LineAnnotation) annotation;
      final Pair<PointF, PointF> points = lineAnnotation.getPoints();
      // PointF equality compares exact float values, and any difference in either point rewrites
      // both.
      if (!points.first.equals(startPoint) || !points.second.equals(endPoint)) {
        result = true;
        lineAnnotation.setPoints(startPoint, endPoint);
      }
    }
    return result;
  }
}
