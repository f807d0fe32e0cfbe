// Stand-in for the PDF viewer SDK's string lookup (not served): called members only.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/** The viewer's strings, through the localization listener that the app may replace. */
public final class LocalizationUtils {
    private LocalizationUtils() {
    }

    @NonNull
    public static String getString(@NonNull Context context, int key, @Nullable View view, Object... formatArgs) {
        if (formatArgs == null || formatArgs.length == 0) {
            return Analytics.getLocalizationListener().getLocalizedString(context, key,
                    ResourceStrings.getLocale(context), view);
        }
        return Analytics.getLocalizationListener().getLocalizedString(context, key,
                ResourceStrings.getLocale(context), view, formatArgs);
    }

    @NonNull
    public static String getQuantityString(@NonNull Context context, int key, int quantity, Object... formatArgs) {
        return Analytics.getLocalizationListener().getLocalizedQuantityString(context, key,
                ResourceStrings.getLocale(context), null, quantity, formatArgs);
    }
}
