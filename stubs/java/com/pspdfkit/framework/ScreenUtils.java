// Stand-in for the PDF SDK's screen helpers (not served): called members only.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

public final class ScreenUtils {

    /** Below this height (dp) a gap at the bottom of the window is a bar, not a keyboard. */
    private static final int KEYBOARD_THRESHOLD_DP = 100;

    private ScreenUtils() {
    }

    public static int dpToPx(@NonNull Context context, int dp) {
        return DimensionUtils.dpToPx(context, dp);
    }

    public static boolean exceedsTouchSlop(@NonNull Context context, int x1, int y1, int x2, int y2) {
        return DimensionUtils.exceedsTouchSlop(context, x1, y1, x2, y2);
    }

    public static int getKeyboardVisibilityThreshold(@NonNull Context context) {
        return DimensionUtils.dpToPx(context, KEYBOARD_THRESHOLD_DP);
    }
}
