/*
 * Looks up the scrollable thumbnail bar's border colors and thumbnail size from the theme once, in
 * the constructor, and keeps them in public fields. The three static constants name the attribute
 * set, the theme attribute pointing to a style, and the default style used when the theme leaves
 * that attribute unset.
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

public final class ScrollableThumbnailBarStyle {
    @ColorInt
    public int borderColor;

    @ColorInt
    public int selectedBorderColor;

    @IntRange(from=1)
    public int thumbnailWidth;

    @IntRange(from=1)
    public int thumbnailHeight;

    private static final @StyleableRes int[] styleableAttrs
            = R.styleable.pspdf__ScrollableThumbnailBar;

    private static final @AttrRes int defStyleAttr
            = R.attr.pspdf__scrollableThumbnailBarStyle;

    private static final @StyleRes int defStyleRes
            = R.style.pspdf__ScrollableThumbnailBar;

    public ScrollableThumbnailBarStyle(@NonNull Context context) {

        // A null AttributeSet means only the theme-referenced style or the default style supplies
        // values.
        final TypedArray styleArray = context.getTheme().obtainStyledAttributes(
            null,
            styleableAttrs,
            defStyleAttr,
            defStyleRes
        );

        borderColor = styleArray.getColor(
            R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailBorderColor,
            ContextCompat.getColor(context, android.R.color.black)
        );

        selectedBorderColor = styleArray.getColor(
            R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailSelectedBorderColor,
            ContextCompat.getColor(context, R.color.pspdf__color)
        );

        // getDimensionPixelSize rounds to whole pixels and lifts any positive value below one
        // pixel to 1, e.g. 0.3px becomes 1, in line with the @IntRange(from=1) on these fields for
        // positive dimensions.
        thumbnailWidth = styleArray.getDimensionPixelSize(
            R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailWidth,
            context.getResources().getDimensionPixelSize(R.dimen.pspdf__scrollable_thumbnail_width)
        );

        thumbnailHeight = styleArray.getDimensionPixelSize(
            R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailHeight,
            context.getResources().getDimensionPixelSize(R.dimen.pspdf__scrollable_thumbnail_height)
        );

        // Recycled only after all four fields are read, since a pooled TypedArray must not be read
        // afterwards.
        styleArray.recycle();
    }
}
