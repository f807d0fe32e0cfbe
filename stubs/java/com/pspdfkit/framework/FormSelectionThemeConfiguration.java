// Stand-in for the PDF SDK's FormSelectionThemeConfiguration (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.ColorInt;

/** Colours of form field highlighting and selection, as the theme sets them. */
public class FormSelectionThemeConfiguration {
    @ColorInt public int highlightColor;
    /** Transparent when the theme sets no explicit colour. */
    @ColorInt public int selectionColor;
}
