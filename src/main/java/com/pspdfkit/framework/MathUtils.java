package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * A really simple class with some useful math functions.
 */
public final class MathUtils {

    /**
     * The tolerance is absolute, not relative. Near 1000 the float step is about 6e-5, so there
     * this behaves like exact equality.
     */
    public static boolean approxEquals(float a, float b) {
        final float eps = 1e-8f;
        return Math.abs(a - b) < eps;
    }
    /**
     * When min > max the result is always min, whatever the value.
     */
    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Both ends are inclusive and the range always starts at 0: isInRange(5, 5) is true,
     * isInRange(-0.1f, 5) is false.
     */
    public static boolean isInRange(float value, float rangeEnd) {
        return value >= 0 && value <= rangeEnd;
    }

    /**
     * Get the union of all rects from the given list.
     *
     * @param pageRects The list of rects to get the union from.
     * @return RectF that spans all given rects.
     */
    @NonNull
    public static RectF union(List<RectF> pageRects) {
        if (pageRects.isEmpty()) {
            throw new IllegalArgumentException("List of rects may not be empty.");
        }
        // The first rect is copied, so no list entry is modified. An invalid first rect is kept
        // only until the first valid one replaces it.
        RectF unionRect = new RectF(pageRects.get(0));

        // Calculate union of rects in PDF space (top is greater than bottom), skipping invalid rects.
        RectF r;
        for (int i = 1; i < pageRects.size(); i++) {
            r = pageRects.get(i);
            // A valid rect has left < right and bottom < top (the y axis points up). Empty or
            // flipped rects are skipped.
            if (!(r.left < r.right && r.bottom < r.top)) {
                continue;
            }
            if (!(unionRect.left < unionRect.right && unionRect.bottom < unionRect.top)) {
                unionRect.left = r.left;
                unionRect.top = r.top;
                unionRect.right = r.right;
                unionRect.bottom = r.bottom;
            } else {
                // Example: (0, 10, 5, 0) and (3, 20, 8, 2), given as left, top, right, bottom,
                // unite to (0, 20, 8, 0).
                if (unionRect.left > r.left) {
                    unionRect.left = r.left;
                }
                if (unionRect.top < r.top) {
                    unionRect.top = r.top;
                }
                if (unionRect.right < r.right) {
                    unionRect.right = r.right;
                }
                if (unionRect.bottom > r.bottom) {
                    unionRect.bottom = r.bottom;
                }
            }
        }

        return unionRect;
    }

    /**
     * Calculates the distance from a point to a rect. The point does not have to be inside the rect.
     *
     * @return Non-negative distance from the given point to the rect.
     */
    public static float distanceToRect(PointF point, RectF rectF) {
        // Each value is the distance to the nearer edge on that axis, whichever side the point is
        // on.
        final float distX = Math.min(Math.abs(point.x - rectF.left), Math.abs(point.x - rectF.right));
        final float distY = Math.min(Math.abs(point.y - rectF.top), Math.abs(point.y - rectF.bottom));

        float distance;

        // RectF.contains and the y checks below treat top as the smaller y, the reverse of union.
        // Example for the diagonal case: rect (0, 0, 10, 10) and point (13, 14) give distX 3,
        // distY 4, distance 5.
        if (rectF.contains(point.x, point.y)) {
            // If point is inside rectangle - clamp distance to the closest edge.
            distance = Math.min(distX, distY);
        } else if (point.x > rectF.right || point.x < rectF.left) {
            // Point is to the left or to the right.
            if (point.y > rectF.top && point.y < rectF.bottom) {
                // Point is neither above nor below the rectangle. Measure width.
                distance = distX;
            } else {
                // Point is also above or below the rectangle. Measure diagonal distance.
                distance = (float) Math.sqrt(distY*distY + distX*distX);
            }
        } else {
            // Point is either above or below rectangle. Measure height.
            distance = distY;
        }

        return distance;
    }

    /**
     * Finds intersection point of two lines.
     * <p>
     * No checks are done to see if lines are parallel.
     *
     * @return The calculated intersection point.
     */
    @NonNull
    public static PointF intersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        PointF intersectionPoint = new PointF();

        // A zero divisor (parallel or coincident lines) gives Infinity or NaN, not an exception.
        // Example: (0,0)-(2,2) and (0,2)-(2,0) give divisor -8 and intersection (1, 1).
        final float commonDivisor = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        intersectionPoint.x = ((x1 * y2 - y1 * x2) * (x3 - x4) - ((x1 - x2) * (x3 * y4 - y3 * x4))) / commonDivisor;
        intersectionPoint.y = ((x1 * y2 - y1 * x2) * (y3 - y4) - ((y1 - y2) * (x3 * y4 - y3 * x4))) / commonDivisor;

        return intersectionPoint;
    }

    /**
     * Get the next power of two >= value.
     */
    public static int nextPowerOfTwo(int value) {
        // 5 becomes 4 and then 8; 8 stays 8; 0 stays 0. Non-powers above 2^30 overflow to
        // Integer.MIN_VALUE.
        int next = Integer.highestOneBit(value);
        if (next != value) {
            next *= 2;
        }
        return next;
    }

    /**
     * Gives the axis-aligned bounding size of the rotated rect. At 90 degrees width and height
     * swap; at 45 degrees a 10x10 size becomes about 14.14x14.14.
     */
    public static Size getRotatedSize(Size size, float angleDegree) {
        final double angleRad = Math.toRadians(angleDegree);
        final float newWidth = (float) (Math.abs(size.width * Math.cos(angleRad)) + Math.abs(size.height * Math.sin(angleRad)));
        final float newHeight = (float) (Math.abs(size.width * Math.sin(angleRad)) + Math.abs(size.height * Math.cos(angleRad)));

        return new Size(newWidth, newHeight);
    }

    public static boolean isPointInPolygon(PointF test, List<PointF> polyPoints) {
        // The list must hold at least one point, or get(0) throws. The bounding box rejects
        // far-away points before the ray test.
        double minX = polyPoints.get(0).x;
        double maxX = polyPoints.get(0).x;
        double minY = polyPoints.get(0).y;
        double maxY = polyPoints.get(0).y;
        for (int i=1; i < polyPoints.size(); ++i) {
            PointF point = polyPoints.get(i);
            minX = Math.min(point.x, minX);
            maxX = Math.max(point.x, maxX);
            minY = Math.min(point.y, minY);
            maxY = Math.max(point.y, maxY);
        }

        if (test.x < minX || test.x > maxX || test.y < minY || test.y > maxY) {
            return false;
        }

        // Ray casting: toggle for every polygon edge crossed by a horizontal ray from the test point.
        boolean inside = false;
        // j trails i, so the last edge runs from the final point back to the first and closes the
        // polygon. The y test is checked first, so the division only runs when the two y values
        // differ.
        for (int i = 0, j = polyPoints.size()-1; i < polyPoints.size(); j = i++) {
            PointF pointI = polyPoints.get(i);
            PointF pointJ = polyPoints.get(j);
            if ((pointI.y > test.y) != (pointJ.y > test.y) &&
                    (test.x < (pointJ.x-pointI.x) * (test.y-pointI.y) / (pointJ.y-pointI.y) + pointI.x) ) {
                inside = !inside;
            }
        }

        return inside;
    }

    /**
     * Corners are relative to the rect's center; the last two are the first two mirrored through
     * the origin. Example: size 4x2 at 0 degrees gives (-2,-1), (2,-1), (2,1), (-2,1).
     */
    public static List<PointF> getRotatedRectCorners(Size size, float angleDegree) {
        double angleRad = Math.toRadians(angleDegree);

        // Calculate the outer corners of the rect.
        double cornersAngle = Math.atan2(size.height / 2.0, size.width / 2.0);

        double l = Math.sqrt(Math.pow(size.width / 2.0, 2) + Math.pow(size.height / 2.0, 2));

        float x1 = (float) (l * Math.cos(angleRad -Math.PI + cornersAngle));
        float y1 = (float) (l * Math.sin(angleRad -Math.PI + cornersAngle));

        float x2 = (float) (l * Math.cos(angleRad - cornersAngle));
        float y2 = (float) (l * Math.sin(angleRad - cornersAngle));

        List<PointF> points = new ArrayList<>();
        points.add(new PointF(x1, y1));
        points.add(new PointF(x2, y2));
        points.add(new PointF(-x1, -y1));
        points.add(new PointF(-x2, -y2));
        return points;
    }
}
