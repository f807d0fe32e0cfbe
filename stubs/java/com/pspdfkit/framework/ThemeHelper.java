// Stand-in for the PDF SDK's theme colour helper (not served): called members only.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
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
}
