// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.thumbnail;

import android.support.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;

/** What a thumbnail bar offers to the code that places it. */
public interface PdfThumbnailBarController {
    void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration, @NonNull EventBus eventBus);

    void setSelectedPage(int pageIndex);

    int getSelectedPage();
}
