// Stand-in for the PDF viewer SDK's views of its PdfActivity (not served): called members only.
package com.pspdfkit.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** The views of a PdfActivity: the fragment and the views that its menu shows and hides. */
public interface PSPDFKitViews {

    enum Type {
        VIEW_THUMBNAIL_GRID,
        VIEW_SEARCH,
        VIEW_OUTLINE
    }

    /** Shows the view of that type if it is hidden, else hides it. */
    void toggleView(@NonNull Type type);

    @Nullable
    PdfFragment getFragment();
}
