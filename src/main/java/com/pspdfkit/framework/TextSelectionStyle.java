/*
 * Resolves the text selection highlight color and the left and right handle colors when
 * constructed. Each color comes from the style referenced by pspdf__textSelectionStyle, then the
 * pspdf__TextSelection style, then a library color resource.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

public final class TextSelectionStyle {

    // general text selection colors
    @ColorInt
    public int highlightColor;
    @ColorInt
    public int leftHandleColor;
    @ColorInt
    public int rightHandleColor;

    public TextSelectionStyle(@NonNull Context context) {
        context.getResources();
        // No AttributeSet is given, so layout XML attributes play no part; only theme and
        // default-style values do.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null,
                R.styleable.pspdf__TextSelection, R.attr.pspdf__textSelectionStyle,
                R.style.pspdf__TextSelection);

        // load colors
        highlightColor = styledAttributes.getColor(R.styleable.pspdf__TextSelection_pspdf__highlightColor,
                ContextCompat.getColor(context, R.color.pspdf__text_selection_highlight_color));
        leftHandleColor = styledAttributes.getColor(R.styleable.pspdf__TextSelection_pspdf__leftHandleColor,
                ContextCompat.getColor(context, R.color.pspdf__text_selection_left_handle_color));
        rightHandleColor = styledAttributes.getColor(R.styleable.pspdf__TextSelection_pspdf__rightHandleColor,
                ContextCompat.getColor(context, R.color.pspdf__text_selection_right_handle_color));

        // The pooled TypedArray is recycled after all three colors are read and must not be used
        // afterwards.
        styledAttributes.recycle();
    }
}
