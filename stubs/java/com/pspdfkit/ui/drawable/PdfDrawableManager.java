// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.drawable;

import android.support.annotation.NonNull;

/** Keeps the drawable providers of a viewer. */
public interface PdfDrawableManager {
    void addDrawableProvider(@NonNull PdfDrawableProvider drawableProvider);

    void removeDrawableProvider(@NonNull PdfDrawableProvider drawableProvider);
}
