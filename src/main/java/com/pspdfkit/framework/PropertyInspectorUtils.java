package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

import com.pspdfkit.R;
import com.pspdfkit.ui.PdfFragment;

/**
 * Utility methods for property inspector styling and transformations.
 */
public final class PropertyInspectorUtils {

    private static final int[] styleableAttributes = R.styleable.pspdf__PropertyInspector;
    private static final int styleAttribute = R.attr.pspdf__propertyInspectorStyle;
    @StyleRes private static final int defaultStyleResource = R.style.pspdf__PropertyInspector;

    /**
     * Obtains the themed property inspector attributes.
     *
     * @return theme attributes as {@link TypedArray}.
     */
    @NonNull
    public static TypedArray obtainStyledAttributes(@NonNull Context context) {
        // Passing null as the attribute set means values come only from the theme's style
        // attribute or the default style.
        return context.getTheme().obtainStyledAttributes(null, styleableAttributes, styleAttribute, defaultStyleResource);
    }

    /**
     * Returns the property inspector style resource of the context's theme.
     */
    @StyleRes
    public static int getStyleResource(@NonNull Context context) {
        // Falls back to the default inspector style when the theme does not set the style
        // attribute.
        return ThemeHelper.resolveStyleResource(context, styleAttribute, defaultStyleResource);
    }

    /**
     * Creates a matrix that has the page-to-view transform for the current page of the {@link PdfFragment},
     * with the zoom scale divided out.
     *
     * @param pdfFragment The {@link PdfFragment} to read from.
     * @param inMatrix A matrix to store the value. If null, a new one will be created.
     * @return The zoom corrected matrix.
     */
    @NonNull
    public static Matrix createZoomCorrectedMatrix(@NonNull PdfFragment pdfFragment, @Nullable Matrix inMatrix) {
        if (inMatrix == null) {
            inMatrix = new Matrix();
        }
        final int pageIndex = pdfFragment.getPageIndex();
        final float scale = pdfFragment.getZoomScale(pageIndex);
        pdfFragment.getPageToViewTransformation(pageIndex, inMatrix);
        // Dividing by the zoom scale leaves only page position and base scale. For example, at
        // zoom 2 a 10 pt offset that maps to 40 px maps to 20 px after this step.
        inMatrix.postScale(1.0f / scale, 1.0f / scale);
        return inMatrix;
    }

}
