/*
 * Resolves the colors, pixel sizes and corner-radius settings for link annotation highlights once,
 * in the constructor, and exposes them as public mutable fields. Each value is taken from the
 * style that the theme attribute pspdf__linkAnnotationHighlighterStyle points to, or from the
 * pspdf__LinkAnnotationHighlighter style when the theme sets no such attribute. When neither style
 * defines an attribute, a library color or dimension resource, or a literal ratio, is used
 * instead.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Styling configuration for the Link annotation highlighting component.
 */
public final class LinkAnnotationHighlighterStyle {

    // define the look and feel of the link annotation highlighter
    public int highlightedBackgroundColor;
    public int highlightedBorderColor;
    public int highlightedBorderWidth;
    public int highlightedLinkAnnotationPadding;
    public int highlightedLinkAnnotationAnimationPadding;
    public float highlightedRectangleCornerRadiusToHeightRatio;
    public int highlightedRectangleMinCornerRadius;
    public int highlightedRectangleMaxCornerRadius;

    public LinkAnnotationHighlighterStyle(@NonNull Context context) {
        Resources resources = context.getResources();
        // No AttributeSet is passed, so only theme and default-style values apply, never
        // attributes from a layout XML tag.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null,
                R.styleable.pspdf__LinkAnnotationHighlighter, R.attr.pspdf__linkAnnotationHighlighterStyle,
                R.style.pspdf__LinkAnnotationHighlighter);

        // load colors
        highlightedBackgroundColor  = styledAttributes.getColor( R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBackgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color_highlight));
        highlightedBorderColor = styledAttributes.getColor( R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__border_color_highlight));

        // load dimens
        highlightedBorderWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBorderWidth,
                resources.getDimensionPixelSize(R.dimen.pspdf__highlighted_border_width));
        // getDimensionPixelOffset truncates instead: 1.7px gives 1 and 0.4px gives 0, so paddings
        // may resolve to zero.
        highlightedLinkAnnotationPadding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedLinkAnnotationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_link_annotation_padding));
        highlightedLinkAnnotationAnimationPadding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedLinkAnnotationAnimationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_link_annotation_animation_padding));

        // load corner radius
        highlightedRectangleCornerRadiusToHeightRatio = styledAttributes.getFloat(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleCornerRadiusToHeightRatio,
                0.1f);
        highlightedRectangleMinCornerRadius = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleMinCornerRadius,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_rectangle_min_corner_radius));
        highlightedRectangleMaxCornerRadius = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleMaxCornerRadius,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_rectangle_max_corner_radius)
        );

        // The TypedArray is pooled by the framework and must not be read after recycle, so every
        // field is filled before this call.
        styledAttributes.recycle();
    }
}
