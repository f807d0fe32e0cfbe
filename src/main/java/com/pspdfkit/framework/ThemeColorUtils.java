package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;

/**
 * Common color operations.
 */
public final class ThemeColorUtils {

    /**
     * Gets a suitable color to contrast with the specified color. This will choose between
     * colorForeground and colorForegroundInverse by picking the one with a higher contrast with the
     * given color. If an alpha value reaching a 7:1 contrast can be found, it is applied to the chosen color.
     *
     * @param context     Context that will be used to determine theme colors
     * @param borderColor Border color the contrast color needs to be against.
     * @return The color that will provide highest contrast.
     */
    @ColorInt
    public static int getThemeContrastColor(@NonNull final Context context, @ColorInt final int borderColor) {
        final TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.colorForeground,
                android.R.attr.colorForegroundInverse,
        });
        // Index 0 is colorForeground and index 1 is colorForegroundInverse, matching the order of
        // the attribute array above; the fallbacks apply only when the theme does not define an
        // attribute.
        final int foregroundColor = themeAttributes.getColor(0, Color.BLACK);
        final int inverseForegroundColor = themeAttributes.getColor(1, Color.WHITE);
        // The values are read into locals first because the TypedArray must not be used after
        // recycle().
        themeAttributes.recycle();
        // Alpha is forced to 255 because contrast is measured against an opaque background;
        // calculateMinimumAlpha requires an opaque background.
        final int opaqueBorderColor = Color.argb(255, Color.red(borderColor), Color.green(borderColor), Color.blue(borderColor));
        final int higherContrastColor = pickHigherContrast(foregroundColor, inverseForegroundColor, opaqueBorderColor);

        // Returns -1 when even full opacity cannot reach 7:1, so the chosen color is then returned
        // unchanged at its original alpha.
        final int minContrastRequiredAlpha = ColorUtils.calculateMinimumAlpha(higherContrastColor, opaqueBorderColor, 7.0f);
        if (minContrastRequiredAlpha >= 0) {
            return ColorUtils.setAlphaComponent(higherContrastColor, minContrastRequiredAlpha);
        }

        return higherContrastColor;
    }

    /**
     * Chooses the higher contrast color from the given colors.
     *
     * @param color1                 First color to choose from.
     * @param color2                 Second color to choose from.
     * @param oppositeContrastAgainst Color to use to compare contrast against.
     * @return The color that has a higher contrast against the given color.
     */
    public static int pickHigherContrast(@ColorInt final int color1, @ColorInt final int color2, @ColorInt final int oppositeContrastAgainst) {
        final double color1Contrast = ColorUtils.calculateContrast(color1, oppositeContrastAgainst);
        final double color2Contrast = ColorUtils.calculateContrast(color2, oppositeContrastAgainst);

        // Ties go to color2, so with equal contrast the inverse foreground is chosen.
        if (color1Contrast > color2Contrast) {
            return color1;
        } else {
            return color2;
        }
    }

    /**
     * Calculates the color composed from color with a translucent look composed with the opaque color white.
     *
     * @param color is the color which is composed with opaque white color.
     * @return A translucent color as composed from color and white.
     */
    public static int getTranslucentOverWhite(int color) {
        // The 100 below represents the selection color opacity.
        final int alphaColor = ColorUtils.setAlphaComponent(color, 100);
        // Compositing over opaque white yields an opaque color. At alpha 100, each channel is
        // about 39% of the color and 61% of white.
        return ColorUtils.compositeColors(alphaColor, Color.WHITE);
    }

    /**
     * Generate a version of the passed in color that it is at a 90% brightness of the passed in color with the
     * same saturation.
     *
     * @param color Color to dim.
     * @return Dimmed color.
     */
    public static @ColorInt int getDimmedColor(@ColorInt int color) {
        // Transparent is treated as white, so a missing color dims to a light gray instead of
        // dimming black.
        if (color == Color.TRANSPARENT) {
            color = Color.WHITE;
        }
        double[] lab = new double[3];
        ColorUtils.RGBToLAB(Color.red(color), Color.green(color), Color.blue(color), lab);
        // Only the L* lightness is scaled, so hue and chroma in a* and b* stay as they were. Alpha
        // is dropped and the result is opaque.
        lab[0] *= 0.9f;
        return ColorUtils.LABToColor(lab[0], lab[1], lab[2]);
    }

    /**
     * Lighten the passed in color. Colors will be 0..255 and alpha will not be altered.
     *
     * @param color  Color to lighten.
     * @param amount Amount per color to lighten.
     * @return Lightened color.
     */
    public static int lightenColor(int color, float amount) {
        // Each channel is clamped at 1.0 before scaling, so values cannot pass 255. A negative
        // amount darkens but is not clamped below 0. For example, red 128 with amount 0.2 gives
        // (128/255 + 0.2) * 255, which truncates to 179.
        return Color.argb(Color.alpha(color),
                (int) (255 * Math.min((Color.red(color) / 255.0f) + amount, 1.0f)),
                (int) (255 * Math.min((Color.green(color) / 255.0f) + amount, 1.0f)),
                (int) (255 * Math.min((Color.blue(color) / 255.0f) + amount, 1.0f)));
    }

    /**
     * Determines if the colors provided are fully opaque. Fully transparent colors (0) are ignored for checks.
     *
     * @param colors Colors to check.
     * @return True if every color is either opaque or fully transparent.
     */
    public static boolean areAllOpaque(@ColorInt int... colors) {
        for (@ColorInt int color : colors) {
            int alpha = Color.alpha(color);
            // Only the exact value 0 counts as transparent. Any other color with alpha 0 still
            // fails the check. An empty argument list returns true.
            if (alpha != 255 && color != Color.TRANSPARENT) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param color The color which will be changed. If the color is 0, the color will not be changed.
     * @return The same color with a full alpha. If the color is fully transparent, it will not be altered.
     */
    public static @ColorInt int makeOpaque(@ColorInt int color) {
        // Only 0 is left alone; a color such as 0x00FF0000 still becomes opaque red.
        if (color != Color.TRANSPARENT) {
            return ColorUtils.setAlphaComponent(color, 255);
        } else {
            return color;
        }
    }


}
