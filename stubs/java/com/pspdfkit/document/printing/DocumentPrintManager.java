// Stand-in for the PDF SDK's print manager (not served): called members only.
// Printing goes through Android's print service with the SDK's own PrintAdapter.
package com.pspdfkit.document.printing;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.PrintAdapter;

public final class DocumentPrintManager {

    private static final DocumentPrintManager INSTANCE = new DocumentPrintManager();

    private DocumentPrintManager() {
    }

    @NonNull
    public static DocumentPrintManager get() {
        return INSTANCE;
    }

    /** The device has a print service. */
    public boolean isPrintingAvailable(@NonNull PdfActivityConfiguration configuration) {
        return true;
    }

    /** The document allows printing. */
    public boolean isPrintingEnabled(@NonNull PdfActivityConfiguration configuration, @Nullable PdfDocument document) {
        return document != null && document.hasPermission(DocumentPermissions.PRINTING);
    }

    public void print(@NonNull FragmentActivity activity, @NonNull PdfDocument document, @Nullable PrintOptions options) {
        android.print.PrintManager printManager = (android.print.PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        String name = options != null && options.getDocumentName() != null ? options.getDocumentName() : document.getTitle();
        printManager.print(name != null ? name : "document",
                new PrintAdapter(activity, document, options, options != null ? options.getProcessorTask(document) : null, null), null);
    }
}
