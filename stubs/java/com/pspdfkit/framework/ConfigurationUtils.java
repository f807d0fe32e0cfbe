// Stand-in for the PDF SDK's ConfigurationUtils (not served): called members only.

package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;

/** Reads the colours of the viewer's theme into {@link ThemeConfigurations}. */
public final class ConfigurationUtils {

    private ConfigurationUtils() {
    }

    /**
     * Fills the form selection and annotation theme configurations from the context's theme: form
     * fields and links are highlighted in a light tint of the theme's accent colour, focused links
     * and resize guides in the accent itself; no explicit form selection colour is set.
     */
    public static void parseThemeConfigurations(@NonNull Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, Color.rgb(0x21, 0x96, 0xF3));
        a.recycle();
        int tint = Color.argb(0x40, Color.red(accent), Color.green(accent), Color.blue(accent));
        float density = context.getResources().getDisplayMetrics().density;

        FormSelectionThemeConfiguration forms = new FormSelectionThemeConfiguration();
        forms.highlightColor = tint;
        forms.selectionColor = Color.TRANSPARENT;
        ThemeConfigurations.formSelectionTheme = forms;

        AnnotationThemeConfiguration annotations = new AnnotationThemeConfiguration();
        annotations.linkBackgroundColor = tint;
        annotations.linkBorderColor = Color.TRANSPARENT;
        annotations.linkHighlightBackgroundColor = Color.argb(0x80, Color.red(accent), Color.green(accent), Color.blue(accent));
        annotations.linkHighlightBorderColor = accent;
        annotations.guideColor = accent;
        annotations.guideMargin = 8 * density;
        annotations.guideStrokeWidth = density;
        ThemeConfigurations.annotationTheme = annotations;
    }
}
