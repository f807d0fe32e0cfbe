/*
 * Connects the Android print framework to a PDF document through a shared PrintLayoutState. Layout
 * reads the page size and preview mode into that state and can run a processor task once,
 * replacing the state's document with the processed copy, before reporting the page count.
 * onLayout must come first, because onWrite builds its writer from the attributes, media size,
 * preview flag and document that layout stored. Background work runs on a priority scheduler, and
 * both phases tie the framework's CancellationSignal to disposing the running subscription. The
 * end of the whole job is passed to an optional listener.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.utils.Size;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class PrintAdapter extends PrintDocumentAdapter {
    @Nullable
    private final PrintFinishListener finishListener;
    private final Context context;
    @NonNull
    private final PrintLayoutState layoutState;

    public PrintAdapter(@NonNull Context context, @NonNull PdfDocument document, @Nullable PrintOptions options, @Nullable PdfProcessorTask processorTask, @Nullable PrintFinishListener finishListener) {
        this.context = context;
        this.finishListener = finishListener;
        this.layoutState = new PrintLayoutState(context, document, options, processorTask);
    }

    /**
     * Each pass stores the new attributes and media size, then either processes the document or
     * reports at once. Processing happens only before the first successful layout and only when a
     * task exists. Results reach the framework through the listener adapter.
     */
    public final void onLayout(@Nullable PrintAttributes oldAttributes, @NonNull PrintAttributes newAttributes, @NonNull CancellationSignal cancellationSignal, @NonNull LayoutResultCallback callback, @NonNull Bundle extras) {
        PrintLayoutState state = this.layoutState;
        PrintLayoutState.LayoutListener listener = new LayoutCallbackAdapter(callback);
        // A request that is already cancelled stops here without touching the stored state.
        if (cancellationSignal.isCanceled()) {
            listener.onCancelled();
        } else {
            // Preview mode comes from the extras flag and defaults to false when the key is
            // absent.
            boolean previewMode = extras.getBoolean("EXTRA_PRINT_PREVIEW", false);
            // Content counts as changed on the first layout (no old attributes), when the
            // attributes differ, or when preview mode flipped since the last pass. For example,
            // the same attributes with preview going from true to false still give true.
            boolean contentChanged = (oldAttributes == null || !oldAttributes.equals(newAttributes)) || previewMode != state.previewMode;
            state.previewMode = previewMode;
            state.printAttributes = newAttributes;
            // Media size is converted from thousandths of an inch to points, so 8500 x 11000 mils
            // becomes 612 x 792. Without a media size, A4 is used.
            if (newAttributes.getMediaSize() != null) {
                state.mediaSize = new Size((float)PrintLayoutState.milsToPoints(newAttributes.getMediaSize().getWidthMils()), (float)PrintLayoutState.milsToPoints(newAttributes.getMediaSize().getHeightMils()));
            } else {
                state.mediaSize = NewPage.PAGE_SIZE_A4;
            }

            PdfProcessorTask task = null;
            // After a successful layout no task is chosen, so later passes reuse the processed
            // document. An explicit processor task takes priority over one built from the print
            // options.
            if (!state.layoutDone) {
                if (state.processorTask != null) {
                    task = state.processorTask;
                } else if (state.options != null) {
                    task = state.options.getProcessorTask(state.document);
                }
            }

            if (task != null) {
                final PrintLayoutState finalState = state;
                final boolean finalContentChanged = contentChanged;
                String name = state.buildFileName();
                // The processed output goes into a print folder in the app cache, named after the
                // file name made safe for the file system.
                File printDir = new File(state.context.getCacheDir(), "print");
                printDir.mkdirs();
                final File outputFile = new File(printDir, FileNames.toSafeFileName(name));
                // Any file left at this path by an earlier run is removed, so the processor writes
                // a fresh file.
                outputFile.delete();
                // Progress events are dropped under backpressure because only completion or error
                // is acted on. Processing runs on the priority scheduler.
                final Disposable disposable = PdfProcessor.processDocumentAsync(task, outputFile).onBackpressureDrop().subscribeOn(Analytics.getSchedulers().getPriorityScheduler(10)).subscribeWith(new DisposableSubscriber() {
                    public void onNext(Object o) {
                    }

                    public void onError(Throwable throwable) {
                        // Once the subscriber is disposed by the cancel listener, it reports
                        // nothing more.
                        if (!this.isDisposed()) {
                            listener.onFailed();
                        }

                    }

                    public void onComplete() {
                        if (!this.isDisposed()) {
                            try {
                                // The processed file replaces the state's document and is opened
                                // with the original document's password. If it cannot be opened,
                                // layout fails.
                                finalState.document = PdfDocument.openDocument(finalState.context, Uri.fromFile(outputFile), finalState.document.getInternal().getPassword());
                            } catch (IOException e) {
                                listener.onFailed();
                                return;
                            }

                            // Setting this flag before reporting makes every later layout skip
                            // processing and report from this document.
                            finalState.layoutDone = true;
                            // The page cache prepares the new document on a computation thread,
                            // and only after that is the page count reported.
                            Completable completable = Analytics.getPageCache().prepareDocument(finalState.document);
                            Analytics.getSchedulers();
                            completable.subscribeOn(Schedulers.computation()).subscribe(new LoggingCompletableObserver() {
                                public final void onComplete() {
                                    finalState.reportLayout(listener, finalContentChanged);
                                }
                            });
                        }
                    }
                });
                // Cancelling disposes the processing subscription, which silences its callbacks,
                // and tells the framework that layout was cancelled.
                cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    public final void onCancel() {
                        disposable.dispose();
                        listener.onCancelled();
                    }
                });
            } else {
                // With no task there is nothing to prepare, so the current document's page count
                // is reported right away.
                state.layoutDone = true;
                state.reportLayout(listener, contentChanged);
            }

        }
    }

    public final void onWrite(@NonNull PageRange[] pageRanges, @NonNull ParcelFileDescriptor destination, @NonNull CancellationSignal cancellationSignal, @NonNull WriteResultCallback callback) {
        // Null attributes mean no layout pass has stored them, so writing fails with no message.
        if (this.layoutState.printAttributes == null) {
            callback.onWriteFailed(null);
        } else {
            // A new writer is built for each write request from the document, media size,
            // attributes and preview flag that the latest layout left in the state.
            PageWriter writer = new PrintPageWriter(this.layoutState.document, this.layoutState.mediaSize, this.layoutState.printAttributes, this.layoutState.previewMode);
            writer.writePages(pageRanges, destination, cancellationSignal, callback);
        }
    }

    /**
     * The optional listener is told once the framework has finished with the job.
     */
    public final void onFinish() {
        super.onFinish();
        if (this.finishListener != null) {
            this.finishListener.onFinish();
        }

    }

    public interface PrintFinishListener {
        void onFinish();
    }

    /**
     * Turns layout listener calls into the framework's LayoutResultCallback, describing the output
     * as a document with the given name and page count.
     */
    static final class LayoutCallbackAdapter implements PrintLayoutState.LayoutListener {
        @NonNull
        private final LayoutResultCallback callback;

        public LayoutCallbackAdapter(@NonNull LayoutResultCallback callback) {
            this.callback = callback;
        }

        public final void onFinished(@NonNull String fileName, int pageCount, boolean contentChanged) {
            PrintDocumentInfo info = (new PrintDocumentInfo.Builder(fileName)).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pageCount).build();
            this.callback.onLayoutFinished(info, contentChanged);
        }

        public final void onFailed() {
            this.callback.onLayoutFailed(null);
        }

        public final void onCancelled() {
            this.callback.onLayoutCancelled();
        }
    }
}
