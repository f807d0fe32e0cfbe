// Stand-in for the PDF SDK's print options provider (not served): called members only.
package com.pspdfkit.document.printing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

public interface PrintOptionsProvider {

    @Nullable
    PrintOptions createPrintOptions(@NonNull PdfDocument document, int currentPage);
}
