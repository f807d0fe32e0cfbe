// Stand-in for the PDF viewer SDK (not served): placeholder page images, as no engine renders pages here.
package com.pspdfkit.ui.thumbnail;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.Size;

/** A white sheet in the page's proportions, fitted into a box. */
public final class ThumbnailPlaceholders {
    private ThumbnailPlaceholders() {
    }

    @NonNull
    public static Drawable forPage(@NonNull PdfDocument document, int pageIndex, int maxWidth, int maxHeight) {
        Size size = document.getPageSize(pageIndex);
        float scale = Math.min(maxWidth / size.width, maxHeight / size.height);
        GradientDrawable sheet = new GradientDrawable();
        sheet.setColor(Color.WHITE);
        sheet.setStroke(1, Color.LTGRAY);
        sheet.setSize(Math.max(1, (int) (size.width * scale)), Math.max(1, (int) (size.height * scale)));
        return sheet;
    }
}
