/*
 * Reads the thumbnail bar's background color, thumbnail border color and thumbnail size from the
 * theme in the constructor and stores them in public fields. The theme attribute's style takes
 * precedence, then the default style, then the library or platform resources given as fallbacks.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.annotation.StyleableRes;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

public final class ThumbnailBarStyle {
    @ColorInt
    public int backgroundColor;

    @ColorInt
    public int thumbnailBorderColor;

    @IntRange(from=1)
    public int thumbnailWidth;

    @IntRange(from=1)
    public int thumbnailHeight;

    /**
     * These name the attribute set read, the theme attribute that may point to a style, and the
     * style used when it is unset.
     */
    private static final @StyleableRes int[] styleableAttrs = R.styleable.pspdf__ThumbnailBar;
    private static final @AttrRes int defStyleAttr = R.attr.pspdf__thumbnailBarStyle;
    private static final @StyleRes int defStyleRes = R.style.pspdf__ThumbnailBar;

    public ThumbnailBarStyle(@NonNull Context context) {

        final TypedArray styleArray = context.getTheme().obtainStyledAttributes(
            null,
            styleableAttrs,
            defStyleAttr,
            defStyleRes
        );

        backgroundColor = styleArray.getColor(
            R.styleable.pspdf__ThumbnailBar_pspdf__backgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color)
        );

        thumbnailBorderColor = styleArray.getColor(
            R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailBorderColor,
            ContextCompat.getColor(context, android.R.color.black)
        );

        // getDimensionPixelSize rounds and turns any positive size below one pixel into 1, e.g.
        // 0.3px gives 1.
        thumbnailWidth = styleArray.getDimensionPixelSize(
            R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailWidth,
            context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_width)
        );

        thumbnailHeight = styleArray.getDimensionPixelSize(
            R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailHeight,
            context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_height)
        );

        // Recycled last, since the pooled TypedArray must not be read afterwards.
        styleArray.recycle();
    }
}
