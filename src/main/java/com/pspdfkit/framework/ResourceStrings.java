package com.pspdfkit.framework;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.view.View;

import com.pspdfkit.framework.utilities.KeepAllowObfuscation;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This exposes a bit of the Resources API, wrappers which handle different Android versions and for
 * some string localizations for strings with placeholders.
 */
public final class ResourceStrings {

    /**
     * A functionality wrapper for various SDK versions.
     */
    @NonNull
    @KeepAllowObfuscation
    public static Locale getLocale(@NonNull Context context) {
        // From API 24 the configuration holds a locale list, and entry 0 is the primary locale.
        // Older versions only have the single locale field, which is deprecated on newer ones.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * Returns the localized string for the given resource ID followed by an ellipsis.
     */
    public static String getStringWithEllipsis(@NonNull Context context, @StringRes int stringId) {
        // The ellipsis is the single character U+2026, not three dots. The lookup passes no View.
        return getLocalizedString(context, stringId, null).concat("\u2026");
    }

    /**
     * Get a string from resources.
     * <p>
     * The string is provided by the localization listener from {@link Analytics}.
     *
     * @param key A normal Android string resource ID.
     * @return The localized string.
     */
    @NonNull
    public static String getLocalizedString(@NonNull Context context, @StringRes int key, @Nullable View view) {
        // Every string lookup goes through the listener held by Analytics, so the listener decides
        // the final text. The locale passed is always the one from getLocale.
        return Analytics.getLocalizationListener().getLocalizedString(context, key, getLocale(context), view);
    }

    /**
     * Get a string from resources and include format arguments.
     * <p>
     * The string is provided by the localization listener from {@link Analytics}.
     *
     * @param key          A normal Android string resource ID.
     * @param formatArgs   Arguments referenced by the format specifiers in the format string.
     * @return The localized string.
     */
    @NonNull
    public static String getLocalizedFormattedString(@NonNull Context context, @StringRes int key, @Nullable View view, Object... formatArgs) {
        // The format arguments are handed to the listener unformatted; substitution happens there.
        return Analytics.getLocalizationListener().getLocalizedString(context, key, getLocale(context), view, formatArgs);
    }

    /**
     * Get a quantity string from resources and include format arguments.
     *
     * @param key          A normal Android plurals resource ID.
     * @param quantity     The number used to get the correct string for the current language's
     *                     plural rules.
     * @param args         Arguments referenced by the format specifiers in the format string.
     * @return The localized string.
     */
    @NonNull
    public static String getLocalizedQuantityString(@NonNull Context context, @PluralsRes int key, int quantity, Object... args) {
        // The View is always null here. The quantity selects the plural form; the args fill the
        // placeholders separately. For example, quantity 1 with args {1} gives the "one" form with
        // "1" inserted.
        return Analytics.getLocalizationListener().getLocalizedQuantityString(context, key, getLocale(context), null, quantity, args);
    }

    /**
     * Return a string representation of the current date and time.
     *
     * @return The string representation in the default date and time format for the current locale.
     */
    @NonNull
    public static String getDateTimeString(@NonNull Context context) {
        // Both formats follow the user's system settings, including the 12 or 24 hour choice.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        // One Date is formatted twice so that date and time describe the same instant.
        Date currentDate = Calendar.getInstance().getTime();
        // First parameter is date, second parameter is time
        return String.format("%s, %s", dateFormat.format(currentDate), timeFormat.format(currentDate));
    }

    /**
     * Return a string representation of the current date.
     *
     * @return The string representation in the default date format for the current locale.
     */
    @NonNull
    public static String getDateString(@NonNull Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(Calendar.getInstance().getTime());
    }

    /**
     * Return a string representation of the current time.
     *
     * @return The string representation in the default time format for the current locale.
     */
    @NonNull
    public static String getTimeString(@NonNull Context context) {
        return android.text.format.DateFormat.getTimeFormat(context).format(Calendar.getInstance().getTime());
    }

    /**
     * Get the application name from the application info.
     *
     * @return A human readable application name.
     */
    @NonNull
    @KeepAllowObfuscation
    public static CharSequence getAppName(@NonNull Context context) {
        // PackageItemInfo.loadLabel falls back to the package name when no label is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

}
