// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.listeners;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.Locale;

/** Reads the strings from the app's resources. */
public class DefaultLocalizationListener implements LocalizationListener {
    public DefaultLocalizationListener() {
    }

    @NonNull
    @Override
    public String getLocalizedString(@NonNull Context context, int key, @NonNull Locale locale, @Nullable View view) {
        return context.getString(key);
    }

    @NonNull
    @Override
    public String getLocalizedString(@NonNull Context context, int key, @NonNull Locale locale, @Nullable View view,
                                     Object... formatArgs) {
        return context.getString(key, formatArgs);
    }

    @NonNull
    @Override
    public String getLocalizedQuantityString(@NonNull Context context, int key, @NonNull Locale locale,
                                             @Nullable View view, int quantity, Object... formatArgs) {
        return context.getResources().getQuantityString(key, quantity, formatArgs);
    }
}
