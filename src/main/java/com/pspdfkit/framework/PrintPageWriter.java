/*
 * Renders the requested pages of a document into the print framework's file descriptor through the
 * native print processor. The public constructor turns print attributes into a render density and
 * a monochrome flag. writePages collects page indices, fills a native print configuration and runs
 * generation on a priority scheduler. It then maps completion, failure and cancellation onto the
 * framework's write callback.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.framework.jni.NativePrintConfiguration;
import com.pspdfkit.framework.jni.NativePrintProcessor;
import com.pspdfkit.utils.Size;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.ResourceCompletableObserver;

import java.io.FileOutputStream;
import java.util.HashSet;

@TargetApi(Build.VERSION_CODES.KITKAT)
final class PrintPageWriter implements PageWriter {
    @NonNull
    private final PdfDocument document;
    @NonNull
    private final Size size;
    private final boolean monochrome;
    private final boolean preview;
    /**
     * Default density in dots per inch, used when the printer reports no resolution.
     */
    private int density = 150;

    private PrintPageWriter(@NonNull PdfDocument document, @NonNull Size size, int density, boolean monochrome, boolean preview) {
        this.document = document;
        this.size = size;
        this.density = density;
        this.monochrome = monochrome;
        this.preview = preview;
    }

    public PrintPageWriter(@NonNull PdfDocument document, @NonNull Size size, @NonNull PrintAttributes printAttributes, boolean preview) {
        // Density is the higher of the printer's horizontal and vertical dpi, capped at 150 for
        // printing or 72 for preview. For example, 600x300 dpi gives 150, 100 dpi gives 100, and
        // 300 dpi in preview gives 72.
        this(document, size, printAttributes.getResolution() != null ? Math.min(preview ? 72 : 150, Math.max(printAttributes.getResolution().getHorizontalDpi(), printAttributes.getResolution().getVerticalDpi())) : 150, printAttributes.getColorMode() == PrintAttributes.COLOR_MODE_MONOCHROME, preview);
    }

    @Override
    public final void writePages(@NonNull PageRange[] pageRanges, @NonNull final ParcelFileDescriptor destination, @NonNull CancellationSignal signal, @NonNull final PrintDocumentAdapter.WriteResultCallback callback) {
        // The set removes duplicate indices when requested ranges overlap.
        HashSet<Integer> pagesToPrint = new HashSet();

        for (PageRange range : pageRanges) {
            // Range ends are clamped to the last page. An open-ended range such as start 0, end
            // Integer.MAX_VALUE on a 10-page document therefore yields indices 0 to 9.
            int end = Math.min(range.getEnd(), this.document.getPageCount() - 1);
            for(int i = range.getStart(); i <= end; ++i) {
                pagesToPrint.add(i);
            }
        }

        final NativePrintConfiguration configuration = NativePrintConfiguration.create(this.document.getInternal().getNativeDocument());
        configuration.setPagesToPrint(pagesToPrint);
        // The media size in points is truncated to whole numbers for the native configuration.
        configuration.setMediaSize((int)this.size.width, (int)this.size.height);
        configuration.setDensity(this.density);
        configuration.setMonochrome(this.monochrome);
        configuration.setPreview(this.preview);
        // The shared native page cache is handed to the processor along with the other settings.
        configuration.setCache(Analytics.getPageCache().nativePageCache);
        // Generation writes straight into the destination descriptor. Progress passes through the
        // emitter, but ignoreElements discards it, leaving only completion or error.
        final Disposable disposable = Flowable.create(new FlowableOnSubscribe<PdfProcessor.ProcessorProgress>() {
            public final void subscribe(FlowableEmitter<PdfProcessor.ProcessorProgress> emitter) throws Exception {
                NativePrintProcessor.asyncGenerateToDataSink(configuration, ProcessorBridge.createProcessorDelegate(emitter), new OutputStreamDataSink(new FileOutputStream(destination.getFileDescriptor())));
            }
        }, BackpressureStrategy.LATEST).ignoreElements().subscribeOn(Analytics.getSchedulers().getPriorityScheduler(10)).subscribeWith(new ResourceCompletableObserver() {
            public final void onComplete() {
                // Callbacks are skipped once disposed, so a cancelled job does not also report
                // success or failure.
                if (!this.isDisposed()) {
                    callback.onWriteFinished(pageRanges);
                }
            }

            public final void onError(Throwable e) {
                if (!this.isDisposed()) {
                    callback.onWriteFailed(null);
                }
            }
        });
        // Cancelling disposes the generation subscription and reports the write as cancelled to
        // the framework.
        signal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            public final void onCancel() {
                disposable.dispose();
                callback.onWriteCancelled();
            }
        });
    }
}
