package com.prirero.android.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen unit conversions that take the context's own display metrics.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Converts dp to whole pixels, as {@code DeviceHelper.fromDensity} does for the app's metrics.
     */
    public static int pxFromDp(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, giving 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
