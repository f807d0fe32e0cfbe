/*
 * Resolves the colors, paddings and corner-radius settings of search result highlight boxes once,
 * in the constructor, and exposes them as public mutable fields. Each value comes from the style
 * named by the theme attribute pspdf__searchResultHighlighterStyle, else from the
 * pspdf__SearchResultHighlighter style. When neither defines an attribute, the library color or
 * dimension resource, or the literal 0.1 ratio, passed to the getter is used.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Search result highlighting styling configuration that can be used to adjust the
 * highlighted search result box colors and styling.
 */
public final class SearchResultHighlighterStyle {

    // define the look and feel of the search result highlighter
    public int backgroundColor;
    public int borderColor;
    public int borderWidth;
    public int padding;
    public int annotationPadding;
    public int animationPadding;
    public float cornerRadiusToHeightRatio;
    public int cornerRadiusMin;
    public int cornerRadiusMax;

    public SearchResultHighlighterStyle(@NonNull Context context) {
        Resources resources = context.getResources();
        // Passing null as the AttributeSet restricts lookup to the theme-referenced style and the
        // default style.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null,
                R.styleable.pspdf__SearchResultHighlighter, R.attr.pspdf__searchResultHighlighterStyle,
                R.style.pspdf__SearchResultHighlighter);

        // load colors
        backgroundColor  = styledAttributes.getColor( R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBackgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color_highlight));
        borderColor = styledAttributes.getColor( R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__border_color_highlight));

        // load dimens
        borderWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBorderWidth,
                resources.getDimensionPixelSize(R.dimen.pspdf__search_result_border_width));
        // The paddings and corner radii use getDimensionPixelOffset, which truncates: 2.9px yields
        // 2 and 0.6px yields 0.
        padding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_padding));
        annotationPadding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultAnnotationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_annotation_padding));
        animationPadding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultAnimationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_animation_padding));

        // load corner radius
        cornerRadiusToHeightRatio = styledAttributes.getFloat(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusToHeightRatio,
                0.1f);
        cornerRadiusMin = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusMin,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_min_corner_radius));
        cornerRadiusMax = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusMax,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_max_corner_radius)
        );

        // All fields are read before this, because a recycled TypedArray returns to a pool and
        // must not be touched again.
        styledAttributes.recycle();
    }
}
