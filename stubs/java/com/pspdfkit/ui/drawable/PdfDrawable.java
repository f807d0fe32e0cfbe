// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/** A drawable placed in PDF coordinates and drawn over a page. */
public abstract class PdfDrawable extends Drawable {
    private final Matrix pdfToView = new Matrix();

    /** Called when the page moves or zooms, with the matrix from PDF to view coordinates. */
    public void updatePDFToViewTransformation(@NonNull Matrix matrix) {
        pdfToView.set(matrix);
        invalidateSelf();
    }

    @NonNull
    public Matrix getPDFToViewTransformation() {
        return pdfToView;
    }
}
