/*
 * Holds the state one print job carries from layout to writing: the document, which layout may
 * swap for a processed copy, the print attributes, the media size in points, the preview flag and
 * whether layout has finished. It also builds the output file name and reports layout results,
 * page count or failure, to a listener.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.utils.Size;

@TargetApi(Build.VERSION_CODES.KITKAT)
final class PrintLayoutState {
    @Nullable
    final PdfProcessorTask processorTask;
    @Nullable
    final PrintOptions options;
    @NonNull
    Context context;
    @NonNull
    PdfDocument document;
    @Nullable
    PrintAttributes printAttributes;
    @NonNull
    Size mediaSize;
    boolean previewMode = false;
    boolean layoutDone = false;

    public PrintLayoutState(@NonNull Context context, @NonNull PdfDocument document, @Nullable PrintOptions options, @Nullable PdfProcessorTask processorTask) {
        this.context = context;
        this.document = document;
        this.processorTask = processorTask;
        this.options = options;
    }

    /**
     * Converts thousandths of an inch to PDF points at 72 per inch and truncates. For example,
     * 8267 mils gives 595.2, returned as 595.
     */
    static int milsToPoints(float mils) {
        return (int)(mils / 1000.0F * 72.0F);
    }

    @NonNull
    public final String buildFileName() {
        // The print options' document name is used when it is set and non-empty. Otherwise the
        // document's title is used, and ".pdf" is appended in both cases.
        String fileNameBase = this.options != null && !TextUtils.isEmpty(this.options.getDocumentName()) ? this.options.getDocumentName() : AnnotationUtils.getDocumentTitle(this.context, this.document);
        return fileNameBase + ".pdf";
    }

    final void reportLayout(@NonNull LayoutListener listener, boolean contentChanged) {
        int pagesToPrint = this.document.getPageCount();
        // A document with no pages is reported as a failed layout, not as an empty job.
        if (pagesToPrint > 0) {
            listener.onFinished(this.buildFileName(), pagesToPrint, contentChanged);
        } else {
            listener.onFailed();
        }

    }

    public interface LayoutListener {
        void onFinished(@NonNull String fileName, int pageCount, boolean contentChanged);

        void onFailed();

        void onCancelled();
    }
}
