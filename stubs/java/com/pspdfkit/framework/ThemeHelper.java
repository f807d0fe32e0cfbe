// Stand-in for the PDF SDK's theme helpers (not served): called members only.
// Reads colours and style resources from the context's theme, falling back to the given defaults.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

public final class ThemeHelper {

    private ThemeHelper() {
    }

    /** The theme's colour for the attribute; 0 when the theme has none. */
    public static int getThemeColor(@NonNull Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? android.support.v4.content.ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static int getThemeColor(@NonNull Context context, @AttrRes int attr, @ColorRes int defaultColor) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            if (value.resourceId != 0) {
                return ContextCompat.getColor(context, value.resourceId);
            }
        }
        return ContextCompat.getColor(context, defaultColor);
    }

    @StyleRes
    public static int resolveStyleResource(@NonNull Context context, @AttrRes int attr, @StyleRes int defaultStyle) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            return value.resourceId;
        }
        return defaultStyle;
    }
}
