/*
 * Freehand ink shape that keeps its input as a list of strokes, each a list of points, and draws
 * them with one Path. While the user draws, addPoint adds points to the current stroke and extends
 * the path with quadratic segments through the midpoints. When line data comes from an
 * InkAnnotation, applyAnnotation maps its lines into shape coordinates. If they differ from the
 * current strokes, buildSplinePath replaces the strokes and rebuilds the path as smooth cubic
 * splines. eraseAt cuts strokes at points close to the eraser and rebuilds the same way. Drawing
 * renders one-point strokes as dots and the path scaled by the given factor, and getScaledStrokes
 * maps the points back out for storage.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;

import java.util.ArrayList;
import java.util.List;

public final class InkShape extends BaseShape {

  /**
   * Scratch objects kept between draws, so scaled drawing doesn't allocate a new Path or Matrix on
   * every frame.
   */
  private final Path scaledPath = new Path();
  private final Matrix scaleMatrix = new Matrix();
  private final Matrix transformMatrix = new Matrix();

  @NonNull
  private final List<List<PointF>> strokes = new ArrayList<>();

  /**
   * The constructor adds this same list object to strokes, so the points addPoint appends also
   * show in strokes for drawing and erasing.
   */
  @NonNull
  private List<PointF> currentStroke = new ArrayList<>(500);

  /**
   * Holds every stroke of two or more points in shape coordinates; drawStrokes scales it at draw
   * time.
   */
  private Path path = new Path();

  /**
   * addPoint and buildSplinePath set this to true; while it is true, applyAnnotation skips reading
   * the annotation and returns false.
   */
  public boolean needsRebuild;
  /**
   * Hash of the line list last read from an annotation; it starts at 0, and an unchanged hash
   * skips the costly point mapping.
   */
  private int linesHash;

  public InkShape() {
    this(Color.TRANSPARENT, 1.0f, 1.0f);
  }

  public InkShape(int color, float strokeWidth, @FloatRange(from = 0.0, to = 1.0) float alpha) {
    super(color, strokeWidth, alpha);
    strokes.add(currentStroke);
  }

  /**
   * Copies two-dimensional list lines, removing every point located near (or on) any of provided points.
   *
   * @param lines          Lines to be copied.
   * @param searchDistance Points in lines will be removed if they are this distance apart from some specified.
   * @param strokeWidth    Width of stroke.
   * @param points         Points to remove.
   * @return Lines copy with specified points removed.
   */
  @NonNull
  private static List<List<PointF>> removePointsNear(@NonNull List<List<PointF>> lines, float strokeWidth, float searchDistance, @NonNull PointF... points) {

    // The threshold is squared so the loop can compare squared distances without a square root; a
    // width of 4 and a distance of 6 give (2 + 6)^2 = 64.
    final float searchDistanceSquared = (float) Math.pow((strokeWidth / 2) + searchDistance, 2.0d);

    final List<List<PointF>> resultLines = new ArrayList<>(lines.size());
    final ArrayList<Integer> indicesToRemove = new ArrayList<>();
    for (final List<PointF> inputLine : lines) {
      indicesToRemove.clear();

      // Indices are collected in ascending order, and the break records each point only once even
      // when several targets are close to it.
      for (int i = 0; i < inputLine.size(); ++i) {
        final PointF point = inputLine.get(i);

        for (final PointF pointToRemove : points) {
          final float dx = point.x - pointToRemove.x;
          final float dy = point.y - pointToRemove.y;

          if (dx * dx + dy * dy < searchDistanceSquared) {
            indicesToRemove.add(i);
            break;
          }
        }
      }

      // Nothing to remove, copy the whole line.
      if (indicesToRemove.isEmpty()) {
        // The line is passed on as the same list object, which lets equals in eraseAt spot that
        // nothing changed.
        resultLines.add(inputLine);
        continue;
      }

      // A line is cut at each removed index: removing index 2 from a line of 5 points leaves [0,
      // 1] and [3, 4]. Removed indices next to each other give a length of 0 and add no empty
      // pieces.
      int curStart = 0;
      for (final Integer i : indicesToRemove) {
        int length = i - curStart;
        if (length > 0) {
          resultLines.add(copyRange(inputLine, curStart, length));
        }

        curStart = i + 1;
      }

      // Push last line to resulting list if it has any points.
      if (curStart < inputLine.size()) {
        int length = inputLine.size() - curStart;
        if (length > 0) {
          resultLines.add(copyRange(inputLine, curStart, length));
        }
      }
    }

    return resultLines;
  }

  @NonNull
  private static List<PointF> copyRange(@NonNull List<PointF> array, int start, int length) {
    // The points are shared, not copied, so the new line refers to the same PointF objects as the
    // input.
    final List<PointF> data = new ArrayList<>(length);
    for (int i = 0; i < length; i++) {
      data.add(array.get(start + i));
    }

    return data;
  }

  private void buildSplinePath(@NonNull List<List<PointF>> lines) {
    // Clearing strokes here and adding lines back makes the shape's state exactly the given lines,
    // and the path is rebuilt from empty.
    strokes.clear();
    needsRebuild = true;
    path.reset();

    // Keep the new lines.
    strokes.addAll(lines);

    for (final List<PointF> line : lines) {

      // A one-point line stays in strokes so drawStrokes draws it as a dot, but it adds nothing to
      // the path.
      if (line.size() < 2) {
        continue;
      }

      if (line.size() < 2) {
        throw new IllegalArgumentException("Error building spline for ink annotation. At least two knot points required.");
      }

      // The number of cubic segments, one fewer than the number of points.
      int lastCurveIndex = line.size() - 1;
      path.moveTo(line.get(0).x, line.get(0).y);

      // With only two points, the control points sit at 1/3 and 2/3 of the segment, so (0,0) to
      // (3,0) gives (1,0) and (2,0) and draws a straight line.
      if (lastCurveIndex == 1) {
        final float c1x = ((line.get(0).x * 2.0f) + line.get(1).x) / 3.0f;
        final float c1y = ((line.get(0).y * 2.0f) + line.get(1).y) / 3.0f;
        final float c2x = 2.0f * c1x - line.get(0).x;
        final float c2y = 2.0f * c1y - line.get(0).y;
        path.cubicTo(c1x, c1y, c2x, c2y, line.get(1).x, line.get(1).y);
        continue;
      }

      // One equation per segment, solved for each segment's first control point; a is scratch
      // space that SplineSolver fills with elimination factors.
      final double[] rhsX = new double[lastCurveIndex];
      final double[] a = new double[lastCurveIndex];

      // Inner rows use 4*P[i] + 2*P[i+1]; the first and last rows use their own end values,
      // matching the solver's diagonals of 2, 4 and 3.5.
      for (int i = 1; i < lastCurveIndex - 1; i++) {
        rhsX[i] = (4.0f * line.get(i).x) + (2.0f * line.get(i + 1).x);
      }

      rhsX[0] = line.get(0).x + 2.0f * line.get(1).x;
      rhsX[lastCurveIndex - 1] = ((8.0f * line.get(lastCurveIndex - 1).x) + line.get(lastCurveIndex).x) / 2.0d;

      // Get first control points X-values.
      // The solver uses the a buffer as scratch space.
      double[] x1 = SplineSolver.solveTridiagonal(rhsX, a);

      // Get first control points Y-values.
      for (int i = 1; i < lastCurveIndex - 1; i++) {
        // rhsX and a are reused for the Y system; the X results are already safe in the separate
        // x1 array.
        rhsX[i] = (4.0f * line.get(i).y) + (2.0f * line.get(i + 1).y);
      }

      rhsX[0] = line.get(0).y + 2.0f * line.get(1).y;
      rhsX[lastCurveIndex - 1] = ((8.0f * line.get(lastCurveIndex - 1).y) + line.get(lastCurveIndex).y) / 2.0d;
      double[] y1 = SplineSolver.solveTridiagonal(rhsX, a);

      // Now calculate Bezier path.
      for (int i = 0; i < lastCurveIndex; i++) {
        float c1x = (float) x1[i];
        float c1y = (float) y1[i];
        float c2x, c2y;

        // For inner segments, the second control point mirrors the next segment's first control
        // point across the shared knot, so the curve bends smoothly there.
        if (i < lastCurveIndex - 1) {
          c2x = (float) (2.0f * line.get(i + 1).x - x1[i + 1]);
          c2y = (float) (2.0f * line.get(i + 1).y - y1[i + 1]);
        } else {
          // The last segment's second control point is the midpoint between the end point and that
          // segment's first control point.
          c2x = (float) (line.get(lastCurveIndex).x + x1[lastCurveIndex - 1]) / 2.0f;
          c2y = (float) (line.get(lastCurveIndex).y + y1[lastCurveIndex - 1]) / 2.0f;
        }

        path.cubicTo(c1x, c1y, c2x, c2y, line.get(i + 1).x, line.get(i + 1).y);
      }
    }
  }

  @Override
  public final void addPoint(@NonNull PointF newPoint, @NonNull Matrix matrix, float scaleFactor) {
    // Flags the shape as changed by input, which also makes applyAnnotation ignore the annotation
    // until something clears the flag.
    needsRebuild = true;

    // First point in stroke, just move path.
    if (currentStroke.isEmpty()) {
      // A first point only starts a new subpath; a stroke that stays at one point is drawn as a
      // dot by drawStrokes.
      path.moveTo(newPoint.x, newPoint.y);
    } else {
      // Each new point adds a quadratic curve that ends halfway between the previous point and the
      // new one, with the previous point as control; after (0,0) and (4,0) the path reaches only
      // (2,0).
      final int lastIndex = currentStroke.size() - 1;
      final PointF previousPoint = currentStroke.get(lastIndex);

      // Use previous point as control point and create quad line.
      path.quadTo(previousPoint.x, previousPoint.y, (previousPoint.x + newPoint.x) / 2.0f, (previousPoint.y + newPoint.y) / 2.0f);
    }

    // The point is stored after the path update because the next call uses it as the control
    // point.
    currentStroke.add(newPoint);
  }

  @Override
  public final void draw(@NonNull Canvas canvas, @NonNull Paint p, @Nullable Paint fillPaint, @NonNull Matrix matrix, float scaleFactor) {
    // draw keeps the stroke width unscaled and scales the path coordinates by scaleFactor, while
    // drawScaled divides the width by scaleFactor and draws the path as it is.
    applyPaint(p, matrix, 1.0f);
    drawStrokes(canvas, p, scaleFactor);
  }

  @Override
  public final void drawScaled(@NonNull Canvas canvas, @NonNull Paint p, @Nullable Paint fillPaint, @NonNull Matrix matrix, float scaleFactor) {
    applyPaint(p, matrix, scaleFactor);
    drawStrokes(canvas, p, 1.0f);
  }

  @Override
  protected final void applyPaint(@NonNull Paint p, @NonNull Matrix matrix, float scaleFactor) {
    super.applyPaint(p, matrix, scaleFactor);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeJoin(Paint.Join.ROUND);
    p.setStrokeCap(Paint.Cap.ROUND);
    p.setPathEffect(null);
  }

  private void drawStrokes(@NonNull Canvas canvas, @NonNull Paint paint, float scaleFactor) {

    // Draw dots.
    for (final List<PointF> line : strokes) {
      // One-point strokes have no visible part in the path, so each is drawn here as a point using
      // the paint's round cap.
      if (line.size() == 1) {
        final PointF pt = line.get(0);
        canvas.drawPoint(pt.x * scaleFactor, pt.y * scaleFactor, paint);
      }
    }

    if (!path.isEmpty()) {
      // At scale 1 the path is drawn directly, which avoids building a transformed copy.
      if (scaleFactor == 1.0f) {
        canvas.drawPath(path, paint);
      } else {
        // Scale path to view scale.
        scaleMatrix.setScale(scaleFactor, scaleFactor);
        // The scaled path goes into the reusable scaledPath, so the stored path stays in shape
        // coordinates.
        ColorFilterUtils.copyAndTransformPath(path, scaledPath, scaleMatrix);
        canvas.drawPath(scaledPath, paint);
      }
    }
  }

  @Override
  public final boolean applyAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float scale, boolean updateFields) {
    boolean didChange = false;
    // Only runs when needsRebuild is false; otherwise it returns false without checking the
    // annotation's type.
    if (!needsRebuild) {
      if (annotation instanceof InkAnnotation) {
        // Update annotation generic data.
        boolean shouldInvalidate = (color != annotation.getColor()) || (strokeWidth != ((InkAnnotation) annotation).getLineWidth()) || (alpha != annotation.getAlpha());

        if (color != annotation.getColor())
          color = annotation.getColor();

        if (strokeWidth != ((InkAnnotation) annotation).getLineWidth())
          strokeWidth = ((InkAnnotation) annotation).getLineWidth();

        if (alpha != annotation.getAlpha())
          alpha = annotation.getAlpha();

        // Line changes are applied even when only the styles changed, and the result is true if
        // either part changed.
        didChange = applyInkAnnotation((InkAnnotation) annotation, matrix, scale) || shouldInvalidate;
        needsRebuild = false;
      } else {
        throw new IllegalStateException("setAnnotation is implemented only for InkAnnotations.");
      }
    }

    return didChange;
  }

  private boolean applyInkAnnotation(@NonNull InkAnnotation annotation, @NonNull Matrix matrix, float scale) {
    boolean didUpdate = false;

    final List<List<PointF>> lines = AnnotationListUtils.copyLines(annotation.getLines());
    // Depends on the copy's list hashCode, which is built from the points; the same lines give the
    // same hash and skip all the work below.
    final int newHash = lines.hashCode();
    if (linesHash != newHash) {
      linesHash = newHash;

      // Adjust shape. Create the matrix that maps lines to view scale.
      final Matrix inversionMatrix = new Matrix(matrix);
      inversionMatrix.postScale(1.0f / scale, 1.0f / scale);

      // List of unscaled strokes.
      final List<List<PointF>> unscaledStrokes = new ArrayList<>(lines.size());

      for (final List<PointF> stroke : lines) {
        final List<PointF> strokePointsInViewScale = new ArrayList<>(stroke.size());

        for (final PointF unscaledPoint : stroke) {
          final PointF pointInViewScale = new PointF();
          MatrixUtils.mapPoint(unscaledPoint, pointInViewScale, inversionMatrix);
          strokePointsInViewScale.add(pointInViewScale);
        }
        unscaledStrokes.add(strokePointsInViewScale);
      }

      // List equality compares PointF values one by one, so a rebuild and the DIRTY state happen
      // only when the mapped lines differ.
      if (!strokes.equals(unscaledStrokes)) {
        buildSplinePath(unscaledStrokes);
        state = BaseShape.ShapeState.DIRTY;
        didUpdate = true;
      }
    }

    return didUpdate;
  }

  @Override
  public final boolean eraseAt(float x, float y, float radius) {
    // Remove points near eraser.
    boolean didUpdate = false;

    final PointF pointToRemove = new PointF(x, y);
    // A point is removed if it lies within half the stroke width plus radius of the eraser.
    final List<List<PointF>> updatedPoints = removePointsNear(strokes, strokeWidth, radius, pointToRemove);

    // If nothing was removed, each line was passed on as the same object, so the lists are equal
    // and the path is not rebuilt.
    if (!strokes.equals(updatedPoints)) {
      didUpdate = true;
      buildSplinePath(updatedPoints);
    }

    return didUpdate;
  }

  @NonNull
  public final List<List<PointF>> getScaledStrokes(@NonNull Matrix matrix, float scaleFactor) {
    // Builds new point objects, multiplying each by scaleFactor before mapping through matrix, so
    // strokes is left as it is.
    final List<List<PointF>> unscaledStrokes = new ArrayList<>(strokes.size());

    for (final List<PointF> stroke : strokes) {
      List<PointF> tempStroke = new ArrayList<>();

      for (final PointF point : stroke) {
        tempStroke.add(new PointF(point.x * scaleFactor, point.y * scaleFactor));
      }

      MatrixUtils.mapPoints(tempStroke, matrix);
      unscaledStrokes.add(tempStroke);
    }

    return unscaledStrokes;
  }
}
