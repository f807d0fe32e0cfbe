/*
 * Holds everything needed to print a document through DocumentPrintDialog: the document, a page
 * index, an optional dialog factory, options provider and title, and the current activity.
 * createListener builds the callback the dialog reports to, which clears the printing flag on both
 * accept and dismiss. Only on accept does it hand the document and the chosen options to
 * DocumentPrintManager and send a "print" analytics event.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.printing.PrintOptionsProvider;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialogFactory;

/** Holds the state for printing a document through {@link DocumentPrintDialog}. */
public final class PrintDialogController {
    @NonNull final PdfDocument document;
    @IntRange(from = 0) final int pageIndex;
    @Nullable DocumentPrintDialogFactory dialogFactory;
    @Nullable final PrintOptionsProvider optionsProvider;
    @Nullable final String printTitle;
    /**
     * Public and not final, unlike the document fields, so the activity reference can be replaced
     * without rebuilding the controller.
     */
    @Nullable public FragmentActivity activity;
    /**
     * Cleared by both callbacks of the listener below, so it is false again once the dialog closes
     * by either route.
     */
    boolean printing;

    public PrintDialogController(@NonNull final FragmentActivity activity,
                          @NonNull final PdfDocument document,
                          @Nullable final DocumentPrintDialogFactory dialogFactory,
                          @Nullable final PrintOptionsProvider optionsProvider,
                          @IntRange(from = 0) final int pageIndex,
                          @Nullable final String printTitle) {
        this.activity = activity;
        this.document = document;
        this.dialogFactory = dialogFactory;
        this.optionsProvider = optionsProvider;
        this.pageIndex = pageIndex;
        this.printTitle = printTitle;
    }

    @NonNull
    final DocumentPrintDialog.PrintDialogListener createListener(final @NonNull FragmentActivity activity) {
        return new DocumentPrintDialog.PrintDialogListener() {
            @Override
            public void onAccept(@NonNull final PrintOptions options) {
                printing = false;
                DocumentPrintManager.get().print(activity, document, options);
                // The event records the annotation processing mode as its enum constant name.
                Analytics.client().event("print")
                        .addString("processing_mode", options.getAnnotationProcessingMode().name())
                        .send();
            }

            @Override
            public void onDismiss() {
                printing = false;
            }
        };
    }
}
