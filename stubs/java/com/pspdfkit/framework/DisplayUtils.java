// Stand-in for the PDF viewer SDK's display helpers (not served): called members only.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

/** Converts density-independent pixels to pixels of the device. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dpToPx(@NonNull Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
