/*
 * Static helpers for two jobs: recoloring content for grayscale and inverted display, and fitting
 * rectangles and paths into place. adjustColor applies to a single color int the same inversion
 * and 30/59/11 luminance weighting that createColorFilter encodes as a ColorMatrix for drawing.
 * The geometry helpers handle both y-down and y-up rectangles. None of them keep state, but the
 * clamp and offset methods change the RectF passed in rather than returning a new one.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ColorFilterUtils {

    @ColorInt
    public static int adjustColor(@ColorInt final int color, final boolean applyGrayscaleFilter, final boolean applyColorInversion) {
        int adjustedColor = color;

        if (applyColorInversion) {
            // XOR with 0xffffff flips only the RGB bits and keeps alpha, so each channel c becomes
            // 255 - c; for example 0xFF102030 becomes 0xFFEFDFCF.
            adjustedColor = 0xffffff ^ adjustedColor;
        }

        // Grayscale runs after inversion, so with both flags set the result is the luminance of
        // the inverted color. The weights sum to 100 and integer division truncates: pure red
        // gives 255 * 30 / 100 = 76.
        if (applyGrayscaleFilter) {
            int luminance = (Color.red(adjustedColor) * 30 + Color.green(adjustedColor) * 59 + Color.blue(adjustedColor) * 11) / 100;
            adjustedColor = Color.argb(Color.alpha(adjustedColor), luminance, luminance, luminance);
        }

        return adjustedColor;
    }

    @Nullable
    public static ColorFilter createColorFilter(final boolean grayscale, final boolean invert) {
        // A null return means no filter is needed, and callers must accept null.
        if (!grayscale && !invert) {
            return null;
        }
        final ColorMatrix colorMatrix;
        // Each RGB output is 255 - (0.3R + 0.59G + 0.11B). Because the weights sum to 1, this
        // equals the grayscale of the inverted color, matching adjustColor. The last row passes
        // alpha through.
        if (grayscale && invert) {
            colorMatrix = new ColorMatrix(new float[]{
                 -0.3f, -0.59f, -0.11f, 0, 255,
                 -0.3f, -0.59f, -0.11f, 0, 255,
                 -0.3f, -0.59f, -0.11f, 0, 255,
                 0f, 0f, 0f, 1, 0
            });
        } else if (invert) {
            // Each channel maps to -c + 255, with alpha untouched.
            colorMatrix = new ColorMatrix(new float[]{
                -1f, 0f, 0f, 0, 255,
                0f, -1f, 0f, 0, 255,
                0f, 0f, -1f, 0, 255,
                0f, 0f, 0f, 1, 0
            });
        } else { // grayscale.
            colorMatrix = createGrayscaleMatrix();
        }
        return new ColorMatrixColorFilter(colorMatrix);
    }

    @SuppressWarnings("WeakerAccess")
    public static ColorMatrix createGrayscaleMatrix() {
        // Every RGB output gets the same weighted sum with no offset, so alpha is preserved.
        return new ColorMatrix(new float[]{
            0.3f, 0.59f, 0.11f, 0, 0,
            0.3f, 0.59f, 0.11f, 0, 0,
            0.3f, 0.59f, 0.11f, 0, 0,
            0f, 0f, 0f, 1, 0
        });
    }

    /**
     * On each axis where rect fits inside bounds, it is shifted without resizing until it lies
     * inside. Where it is larger than bounds, it is placed symmetrically around the range
     * 0..boundWidth (or 0..boundHeight), not around bounds.left. For example, width 120 with
     * boundWidth 100 gives an overhang of 10, so left becomes -10 and right becomes 110.
     */
    public static void clampRectInside(@NonNull final RectF rect, @NonNull final RectF bounds) {
        final float boundWidth = bounds.width();
        final float boundHeight = bounds.height();
        final float width = rect.width();
        final float height = rect.height();

        // clamp left and right.
        if (width <= boundWidth) {
            // Since width is at most boundWidth here, correcting the left edge cannot push the
            // right edge past bounds. With bounds 0..100 and rect -20..30, dx is 20 and rect
            // becomes 0..50.
            if (rect.left < bounds.left) {
                float dx = bounds.left - rect.left;
                rect.left = bounds.left;
                rect.right = rect.right + dx;
            }
            if (rect.right > bounds.right) {
                float dx = rect.right - bounds.right;
                rect.right = bounds.right;
                rect.left = rect.left - dx;
            }
        } else {
            final float widthOverhang = (width - boundWidth) / 2.0f;
            rect.left = -widthOverhang;
            rect.right = boundWidth + widthOverhang;
        }

        // clamp top and bottom.
        if (height <= boundHeight) {
            if (rect.top < bounds.top) {
                float dy = bounds.top - rect.top;
                rect.top = bounds.top;
                rect.bottom = rect.bottom + dy;
            }
            if (rect.bottom > bounds.bottom) {
                float dy = rect.bottom - bounds.bottom;
                rect.bottom = bounds.bottom;
                rect.top = rect.top - dy;
            }
        } else {
            final float heightOverhang = (height - boundHeight) / 2.0f;
            rect.top = -heightOverhang;
            rect.bottom = heightOverhang + boundHeight;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static void clampRectInsideYUp(@NonNull final RectF rect, @NonNull final RectF bounds) {
        final float boundWidth = bounds.width();
        final float boundHeight = bounds.top - bounds.bottom;
        final float width = rect.width();
        final float height = rect.top - rect.bottom;

        // clamp left and right.
        if (width <= boundWidth) {
            if (rect.left < bounds.left) {
                float dx = bounds.left - rect.left;
                rect.left = bounds.left;
                rect.right = rect.right + dx;
            }
            if (rect.right > bounds.right) {
                float dx = rect.right - bounds.right;
                rect.right = bounds.right;
                rect.left = rect.left - dx;
            }
        } else {
            final float widthOverhang = (width - boundWidth) / 2.0f;
            rect.left = -widthOverhang;
            rect.right = boundWidth + widthOverhang;
        }

        // clamp top and bottom.
        if (height <= boundHeight) {
            // With bounds spanning bottom 0 to top 100, a rect from 80 to 130 gives dy = 30, so
            // top becomes 100 and bottom becomes 50.
            if (rect.top > bounds.top) {
                float dy = rect.top - bounds.top;
                rect.top = bounds.top;
                rect.bottom = rect.bottom - dy;
            }
            if (rect.bottom < bounds.bottom) {
                float dy = bounds.bottom - rect.bottom;
                rect.bottom = bounds.bottom;
                rect.top = rect.top + dy;
            }
        } else {
            final float heightOverhang = (height - boundHeight) / 2.0f;
            rect.top = boundHeight + heightOverhang;
            rect.bottom = -heightOverhang;
        }
    }

    @NonNull
    public static PointF getCenter(@NonNull final RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * Adds the edges of the other rect to the edges of the given rect.
     *
     * @param rect  Rect that is modified.
     * @param other Rect whose edges are added.
     */
    public static void addRectOffsets(@NonNull final RectF rect, @NonNull final RectF other) {
        // Adding the edges (-5, -5, 5, 5) grows a y-down rect by 5 on every side.
        rect.left += other.left;
        rect.top += other.top;
        rect.right += other.right;
        rect.bottom += other.bottom;
    }

    /**
     * Create a new rect given the center and size of the Rect.
     *
     * @param centerX     Desired horizontal center of the Rect.
     * @param centerY     Desired vertical center of the Rect.
     * @param rectWidth   Desired width of the Rect.
     * @param rectHeight  Desired height of the Rect.
     * @return A RectF with the given width, height, and center.
     */
    @NonNull
    public static RectF createRectFromCenter(float centerX, float centerY, float rectWidth, float rectHeight) {
        // top receives centerY + h/2 and bottom receives centerY - h/2, so the result is y-up and
        // RectF.height() is negative. Center (50, 50) with size 20x10 gives left 40, top 55, right
        // 60, bottom 45.
        return new RectF(
                centerX - rectWidth / 2.0f,
                centerY + rectHeight / 2.0f,
                centerX + rectWidth / 2.0f,
                centerY - rectHeight / 2.0f);
    }

    /**
     * Copies and transform the given source path to the target path using the given matrix.
     *
     * @param sourcePath    Source path.
     * @param targetPath    Target path.
     * @param matrix        Matrix to use.
     */
    @SuppressWarnings("WeakerAccess")
    public static void copyAndTransformPath(@NonNull final Path sourcePath, @NonNull final Path targetPath, @NonNull final Matrix matrix) {
        // set discards whatever targetPath held before. The transform is then applied to the copy
        // only, so sourcePath is left unchanged.
        targetPath.set(sourcePath);
        targetPath.transform(matrix);
    }
}
