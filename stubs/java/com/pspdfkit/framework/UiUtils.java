// Stand-in for the PDF viewer SDK's UI helpers (not served): called members only.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

/** Layout direction and drawable tinting. */
public final class UiUtils {
    private UiUtils() {
    }

    public static boolean isRtl(@NonNull Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** A tinted copy of the drawable. */
    @NonNull
    public static Drawable tintDrawable(@NonNull Drawable drawable, int color) {
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
