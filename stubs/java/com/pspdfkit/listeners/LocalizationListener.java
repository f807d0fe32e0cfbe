// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.listeners;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.Locale;

/** Supplies the SDK's user-visible strings. */
public interface LocalizationListener {
    @NonNull
    String getLocalizedString(@NonNull Context context, int key, @NonNull Locale locale, @Nullable View view);

    @NonNull
    String getLocalizedString(@NonNull Context context, int key, @NonNull Locale locale, @Nullable View view,
                              Object... formatArgs);

    @NonNull
    String getLocalizedQuantityString(@NonNull Context context, int key, @NonNull Locale locale, @Nullable View view,
                                      int quantity, Object... formatArgs);
}
