package com.pspdfkit.framework;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.PSPDFKitException;

import java.util.ArrayList;
import java.util.EnumSet;

public final class ThemeConfigurations {

    /**
     * Configurations for different themes.
     */
    @Nullable
    public static FormSelectionThemeConfiguration formSelectionTheme;
    @Nullable
    public static AnnotationThemeConfiguration annotationTheme;

    /**
     * Returns the parsed annotation theme configuration.
     */
    @NonNull
    public static AnnotationThemeConfiguration getAnnotationThemeConfiguration() {
        // The static fields are filled elsewhere, and reading them before that throws instead of
        // returning null.
        if (annotationTheme == null) {
            throw new PSPDFKitException("Make sure to call ConfigurationUtils#parseThemeConfigurations() before calling getAnnotationThemeConfiguration()");
        }
        return annotationTheme;
    }

    /**
     * Returns the parsed form selection theme configuration.
     */
    @NonNull
    public static FormSelectionThemeConfiguration getFormSelectionThemeConfiguration() {
        if (formSelectionTheme == null) {
            throw new PSPDFKitException("Make sure to call ConfigurationUtils#parseThemeConfigurations() before calling getFormSelectionThemeConfiguration()");
        }

        return formSelectionTheme;
    }

    @NonNull
    public static EnumSet<AnnotationType> getExcludedAnnotationTypeSet(@NonNull final PdfConfiguration configuration) {
        final ArrayList<AnnotationType> excludedAnnotationTypes = configuration.getExcludedAnnotationTypes();
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so the empty case
        // needs its own branch.
        return excludedAnnotationTypes.isEmpty() ? EnumSet.noneOf(AnnotationType.class) : EnumSet.copyOf(excludedAnnotationTypes);
    }

    /**
     * Returns the theme color depending on whether a form field highlighting is needed/possible.
     *
     * @param configuration Configuration object to check against.
     * @param document      Document to check against.
     * @return Color, in case we should highlight form field.
     * @see #getFormSelectionColorOrNull
     */
    @ColorInt
    public static int getThemeColorForDocument(@NonNull final PdfConfiguration configuration, @NonNull final PdfDocument document) {
        // Transparent here means no highlight is drawn.
        return Analytics.getInstance().shouldHighlightFormFields(configuration, document) ? getFormSelectionThemeConfiguration().highlightColor : Color.TRANSPARENT;
    }

    /**
     * Returns the form selection color.
     *
     * @return Color for form highlighting, transparent if form field highlighting is not enabled, or NULL
     * if no explicit color is set.
     * @see #getThemeColorForDocument
     */
    @ColorInt
    @Nullable
    public static Integer getFormSelectionColorOrNull() {
        if (!Analytics.getInstance().isFormHighlightingEnabled()) {
            return Color.TRANSPARENT;
        } else if (getFormSelectionThemeConfiguration().selectionColor == Color.TRANSPARENT) { // That means there's no explicit color set from XML
            return null;
        } else {
            return getFormSelectionThemeConfiguration().selectionColor;
        }
    }
}
