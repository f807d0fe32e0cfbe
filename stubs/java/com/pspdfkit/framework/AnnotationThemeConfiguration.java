// Stand-in for the PDF SDK's annotation theme configuration (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.ColorInt;

/** Colours and sizes of link highlights and resize guides, as the theme sets them. */
public class AnnotationThemeConfiguration {
    @ColorInt public int linkBackgroundColor;
    @ColorInt public int linkBorderColor;
    @ColorInt public int linkHighlightBackgroundColor;
    @ColorInt public int linkHighlightBorderColor;
    @ColorInt public int guideColor;
    public float guideMargin;
    public float guideStrokeWidth;
}
