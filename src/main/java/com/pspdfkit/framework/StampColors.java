/*
 * Static helpers used to draw stamps: builders for checkmark, cross and tag paths, text sizing and
 * centering against a paint, and lookup of a stamp's display text and color. The checkmark and
 * cross paths use a fixed coordinate box and must be scaled by the caller. The tag path is built
 * directly in the given rectangle. fitTextSize changes the paint's text size while it searches, so
 * callers set the returned size on the paint themselves before centering or drawing.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;

import java.util.HashMap;
import java.util.Map;

/**
 Helper class for stamps rendering.
 */
public final class StampColors {

    /**
     * Default colors per predefined stamp type. getStampColor uses them only when the annotation's
     * own color is 0, and types missing here get a fixed fallback constant.
     */
    private static final Map<PredefinedStampType, Integer> stampColors = new HashMap<PredefinedStampType, Integer>();

    /**
     * Candidate sizes in points, sorted ascending as the binary search in fitTextSize requires.
     * Every size it returns is one of these, converted to pixels.
     */
    private static final float fontSizes[] = new float[]{
            2, 4, 6, 8, 9, 10, 12, 14, 18, 20, 25, 30, 35, 40, 45, 50, 55, 60, 70, 80, 90, 100, 110, 120, 130, 144
    };

    static {
        stampColors.put(PredefinedStampType.APPROVED, 0xff35581a);
        stampColors.put(PredefinedStampType.COMPLETED, 0xff35581a);
        stampColors.put(PredefinedStampType.FINAL, 0xff35581a);
        stampColors.put(PredefinedStampType.VOID, 0xff7a000e);
        stampColors.put(PredefinedStampType.NOT_APPROVED, 0xff7a000e);
        stampColors.put(PredefinedStampType.REJECTED, 0xff7a000e);
        stampColors.put(PredefinedStampType.INITIAL_HERE, 0xff32246d);
        stampColors.put(PredefinedStampType.SIGN_HERE, 0xff58000a);
        stampColors.put(PredefinedStampType.WITNESS, 0xffc9a043);

        stampColors.put(PredefinedStampType.ACCEPTED, 0xff35581a);
        stampColors.put(PredefinedStampType.REJECTED, 0xff7a000e);
        stampColors.put(PredefinedStampType.CUSTOM, Color.rgb(66, 66, 66));
    }

    @NonNull
    public static Path createCheckmarkPath() {
        // Coordinates lie in a 0 to 100 box. StampDrawable scales them to its bounds and flips the
        // y axis.
        final Path result = new Path();
        result.moveTo(15.51f, 50.08f);
        result.lineTo(5.5f, 43.47f);
        result.lineTo(30.7f, 6.52f);
        result.lineTo(60.07f, 45.67f);
        result.lineTo(95.49f, 84.17f);
        result.lineTo(78.69f, 93.38f);
        result.lineTo(30.7f, 32.84f);
        result.lineTo(21.1f, 56.53f);
        result.close();
        return result;
    }

    @NonNull
    public static Path createCrossPath() {
        // A twelve-vertex outline of an X in the same 0 to 100 box, closed back to its start.
        final Path result = new Path();
        result.moveTo(6.5f, 20.01f);
        result.lineTo(37.21f, 49.5f);
        result.lineTo(6.5f, 80.21f);
        result.lineTo(18.79f, 92.5f);
        result.lineTo(49.5f, 61.79f);
        result.lineTo(80.21f, 92.5f);
        result.lineTo(92.5f, 80.21f);
        result.lineTo(61.79f, 49.5f);
        result.lineTo(92.5f, 20.01f);
        result.lineTo(80.21f, 6.5f);
        result.lineTo(49.5f, 37.21f);
        result.lineTo(18.79f, 6.5f);
        result.close();
        return result;
    }

    @NonNull
    public static Path createTagPath(@NonNull RectF rectangle, float xRadius, float yRadius, float strokeWidth) {
        final float left = rectangle.left;
        final float top = rectangle.top;
        final float right = rectangle.right;
        final float bottom = rectangle.bottom;
        final float height = bottom - top;

        // Apply corner radius not to overflow width/height.
        xRadius = MathUtils.clampFloat(xRadius, 0, (right - left) / 2);
        // Each radius is clamped to between 0 and half the side, so a radius of 30 on a rectangle
        // 40 high becomes 20 and the two corner curves meet instead of overlapping.
        yRadius = MathUtils.clampFloat(yRadius, 0, height / 2);

        // The tag body starts one fifth of the width in from the left. The area to its left is the
        // point, whose tip sits at the vertical center.
        final float leftRounded = left + rectangle.width() / 5f;
        final float heightTwo = height / 2;
        final float center = heightTwo + rectangle.top;

        Path path = new Path();
        path.setFillType(Path.FillType.WINDING);

        // A zero stroke width gives the solid outline, for filling. Any other width gives a band
        // of that thickness, built from two closed subpaths.
        if (strokeWidth == 0) {
            path.moveTo(left, center);
            path.lineTo(leftRounded, top);
            path.lineTo(right - xRadius, top);
            path.rQuadTo(xRadius, 0, xRadius, yRadius);
            path.lineTo(right, bottom - yRadius);
            path.rQuadTo(0, yRadius, -xRadius, yRadius);
            path.lineTo(leftRounded, bottom);
            path.lineTo(left, center);
            path.close();
        } else {
            // If we request a stroke of the path, we have to do a little trickery
            // to get a reasonable stroke path for it.

            // First we create the outline of the pointed left edge.
            final Path diamond = new Path();

            // The horizontal thickness of the band along the slanted point edges is the stroke
            // width times the square root of two, so a width of 2 gives about 2.83.
            final float diagonal = (float) (strokeWidth * Math.sqrt(2));
            diamond.moveTo(left, center);
            diamond.lineTo(leftRounded, top);
            diamond.lineTo(leftRounded + diagonal, top);
            diamond.lineTo(left + diagonal, center);
            diamond.lineTo(leftRounded + diagonal, bottom);
            diamond.lineTo(leftRounded, bottom);
            diamond.lineTo(left, center);
            diamond.close();

            // Then we create the outline of the tag body, inset by the width of the stroke.
            final Path innerTag = new Path();
            // Traces the outer body edge, then returns along an edge inset by strokeWidth with
            // radii reduced by strokeWidth. This closes a band around the body whose two left ends
            // stop at leftRounded, where the diamond takes over.
            innerTag.moveTo(leftRounded, top);
            innerTag.lineTo(right - xRadius, top);
            innerTag.rQuadTo(xRadius, 0, xRadius, yRadius);
            innerTag.lineTo(right, bottom - yRadius);
            innerTag.rQuadTo(0, yRadius, -xRadius, yRadius);
            innerTag.lineTo(leftRounded, bottom);
            final float innerXRadius = xRadius - strokeWidth;
            final float innerYRadius = yRadius - strokeWidth;
            innerTag.lineTo(leftRounded, bottom - strokeWidth);
            innerTag.lineTo(right - strokeWidth - innerXRadius, bottom - strokeWidth);
            innerTag.rQuadTo(innerXRadius, 0, innerXRadius, -innerYRadius);
            innerTag.lineTo(right - strokeWidth, top + strokeWidth + innerYRadius);
            innerTag.rQuadTo(0, -innerYRadius, -innerXRadius, -innerYRadius);
            innerTag.lineTo(leftRounded, top + strokeWidth);
            innerTag.lineTo(leftRounded, top);
            innerTag.close();

            // Both subpaths are combined under WINDING fill, so the point band and the body band
            // fill together as one border.
            path.addPath(diamond);
            path.addPath(innerTag);
        }

        return path;
    }

    public static float fitTextSize(@NonNull String text, @NonNull Paint paint, float width, float height, @NonNull DisplayMetrics metrics) {
        // Zero or negative space returns 0 without touching the paint.
        if (width <= 0 || height <= 0) {
            return 0;
        }

        // Binary search over the font sizes for the largest one that fits.
        final Rect tempRect = new Rect();
        int bestStartIndex = 0;
        int startIndex = 0;
        int endIndex = fontSizes.length - 1;

        int currentSizeIndex;

        // Example: with 26 sizes, the first probe is index 12 (35 pt). If that text is too large,
        // the range becomes 0 to 11 and the next probe is index 5 (10 pt), continuing until the
        // range is empty.
        while (startIndex <= endIndex) {
            currentSizeIndex = (endIndex + startIndex) / 2;

            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, fontSizes[currentSizeIndex], metrics));

            final int targetLength = text.length();
            paint.getTextBounds(text, 0, targetLength, tempRect);
            final int measuredWidth = tempRect.width();
            final int measuredHeight = tempRect.height();
            // Reaching a limit counts as too large, so a size is accepted only when the text
            // bounds are strictly smaller in both directions.
            if (measuredWidth >= width || measuredHeight >= height) { // Text too large.
                endIndex = currentSizeIndex - 1;
            } else {
                bestStartIndex = currentSizeIndex;
                startIndex = currentSizeIndex + 1;
            }
        }

        // If no probe fit, bestStartIndex is still 0 and the smallest size, 2 pt, is returned.
        final float bestSize = fontSizes[bestStartIndex];
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, bestSize, metrics);
    }

    public static void centerText(@NonNull String text, @NonNull RectF rectangle, @NonNull Paint paint) {
        final Rect tempRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), tempRect);
        // Insets by half the free space on each axis, truncated to whole pixels and never
        // negative. A rectangle 100 wide with text 60 wide is inset 20 on each side, leaving 60.
        rectangle.inset((int) Math.max(0, (rectangle.width() - tempRect.width()) / 2f),
                (int) Math.max(0, (rectangle.height() - tempRect.height()) / 2f));
    }

    @ColorInt
    public static int getStampColor(@NonNull StampAnnotation annotation) {
        int stampColor;
        // A color of 0 is treated as unset and sends the lookup to the subject-based table.
        if (annotation.getColor() != 0) {
            stampColor = annotation.getColor();
        } else {
            final PredefinedStampType stampType = PredefinedStampType.fromSubject(StampColors.getStampText(annotation));
            // A subject that maps to no listed type, including one that gives a null type, gets
            // the fixed fallback constant.
            stampColor = !stampColors.containsKey(stampType) ? 0xff141b4f : stampColors.get(stampType);
        }
        return stampColor;
    }

    @NonNull
    public static String getStampText(@NonNull StampAnnotation annotation) {
        // The localized subject is preferred over the raw subject; with neither, the text is
        // empty. Uppercasing uses the default locale.
        String text = annotation.getLocalizedSubject() != null ? annotation.getLocalizedSubject() :
                annotation.getSubject() != null ? annotation.getSubject() : "";
        return text.toUpperCase();
    }
}
