/*
 * Builds the paths for line-end decorations in a local frame where the line's end is at the origin
 * and the shape extends back along negative x. createLineEndPath clears and fills either a new
 * path or a given reusable one, and a given matrix is reused for transforms. safeInterpolate gives
 * the size of such an end from the stroke width, or 0 when the line has no length.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.LineEndType;

final class LineEndPaths {

  /**
   * Returns 0 for a line of zero length, which has no direction to place an end on; otherwise
   * width times factor plus base, so a width of 2 with factor 3 and base 1 gives 7.
   */
  static float safeInterpolate(@NonNull final PointF p0, @NonNull final PointF p1, final float strokeWidth, final float widthFactor, final float baseLength) {
    if (p0.equals(p1))
      return 0.0f;

    return strokeWidth * widthFactor + baseLength;
  }

  @NonNull
  static Path createLineEndPath(@NonNull LineEndType endType, final float strokeWidth, final float endLineLength, @Nullable Path compPath, @Nullable Matrix matrix) {

    // A given path is cleared and returned, so its old contents are lost and the caller gets back
    // the same object.
    final Path path = (compPath != null) ? compPath : new Path();
    path.reset();

    final float halfStrokeWidth = strokeWidth * 0.5f;
    final float halfEndLineLength = endLineLength * 0.5f;

    switch (endType) {

      case NONE:
        break;
      case SQUARE:
        // A box of side endLineLength whose right edge is on the origin; with a length of 10 it
        // spans (-10,-5) to (0,5).
        final RectF squareBounds = new RectF(-endLineLength, -halfEndLineLength, 0, -halfEndLineLength + endLineLength);
        path.moveTo(squareBounds.left, squareBounds.top);
        path.lineTo(squareBounds.right, squareBounds.top);
        path.lineTo(squareBounds.right, squareBounds.bottom);
        path.lineTo(squareBounds.left, squareBounds.bottom);
        path.close();
        break;

      case CIRCLE:
        final RectF circleBounds = new RectF(-endLineLength, -halfEndLineLength, 0, -halfEndLineLength + endLineLength);
        // Uses the same box as the square, with corner radii of half the width and height, which
        // gives a circle of diameter endLineLength.
        path.addRoundRect(circleBounds, circleBounds.width() / 2.0f, circleBounds.height() / 2.0f, Path.Direction.CW);
        break;

      case DIAMOND:
        // Points at (-L,0), (-L/2,L/2), (0,0) and (-L/2,-L/2), so the diamond's front tip meets
        // the line end.
        path.moveTo(-endLineLength, 0);
        path.lineTo(-halfEndLineLength, -halfEndLineLength + endLineLength);
        path.lineTo(0, 0);
        path.lineTo(-halfEndLineLength, -halfEndLineLength);
        path.close();
        break;

      case OPEN_ARROW:
        // The tip is half a stroke width past the origin, and each arm is traced out and back so
        // the stroke draws two open arms.
        path.moveTo(-endLineLength, halfEndLineLength);
        path.lineTo(halfStrokeWidth, 0);
        path.lineTo(-endLineLength, -halfEndLineLength);
        path.lineTo(halfStrokeWidth, 0);
        path.close();
        break;

      case REVERSE_OPEN_ARROW:
        // Built with the arms at +L; the translation after the switch moves them to the origin and
        // the tip to halfStrokeWidth - L.
        path.moveTo(endLineLength, halfEndLineLength);
        path.lineTo(halfStrokeWidth, 0);
        path.lineTo(endLineLength, -halfEndLineLength);
        path.lineTo(halfStrokeWidth, 0);
        path.close();
        break;

      case CLOSED_ARROW:
      case REVERSE_CLOSED_ARROW:
        if (endType == LineEndType.CLOSED_ARROW) {
          path.moveTo(-endLineLength, halfEndLineLength);
          path.lineTo(halfStrokeWidth, 0);
          path.lineTo(-endLineLength, -halfEndLineLength);
          path.close();
        } else {
          // The tip is at the origin and the base at +L; after the shift by -L the base meets the
          // line end and the tip points back along the line.
          path.moveTo(0, 0);
          path.lineTo(endLineLength, halfEndLineLength);
          path.lineTo(endLineLength, -halfEndLineLength);
          path.close();
        }
        break;

      case BUTT:
        // A line of length endLineLength across the end, with nothing in the direction of the
        // line.
        path.moveTo(0, halfEndLineLength);
        path.lineTo(0, -halfEndLineLength);
        break;

      case SLASH:
        path.moveTo(0, -halfEndLineLength);
        path.lineTo(0, halfEndLineLength);

        // A given matrix is overwritten by setRotate, so its earlier value doesn't matter.
        if (matrix == null) {
          matrix = new Matrix();
        }

        matrix.setRotate(30.0f);
        matrix.postTranslate(halfStrokeWidth, 0);
        path.transform(matrix);
        break;
    }

    // Done after the switch because both reverse shapes were built on the positive side and must
    // be moved behind the line end.
    if ((endType == LineEndType.REVERSE_OPEN_ARROW) || (endType == LineEndType.REVERSE_CLOSED_ARROW)) {
      if (matrix == null) {
        matrix = new Matrix();
      }

      matrix.setTranslate(-endLineLength, 0);
      path.transform(matrix);
    }

    return path;
  }
}
