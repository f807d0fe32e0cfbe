package com.pspdfkit.listeners;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pspdfkit.R;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.Analytics;
import com.pspdfkit.framework.FileNames;
import com.pspdfkit.framework.ResourceStrings;
import com.pspdfkit.framework.PdfLog;
import com.pspdfkit.framework.ResultObserver;
import com.pspdfkit.framework.ProgressDialogHelper;
import com.pspdfkit.framework.ReplaceFileDialog;
import com.pspdfkit.framework.ReplaceCancelClickListener;
import com.pspdfkit.framework.ReplaceConfirmClickListener;
import com.pspdfkit.ui.PdfDocumentEditor;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Routes each editor event to one of three handlers that callers can replace. It keeps the path of
 * the last temporary file so the file chooser result can move that file to the picked destination.
 */
public class DefaultDocumentEditorListener implements PdfDocumentEditorListener {

    private static final String LOG_TAG = "PSPDFKit.DefaultDocumentEditorListener";

    /**
     * A definition of a handler for the "done" button click event.
     *
     * @see #onDone(Context, PdfDocumentEditor, View, boolean, OnFileWriteCompleteListener)
     * @see #getDefaultOnDoneHandler()
     */
    public interface OnDoneHandler {
        void onDone(
                @NonNull Context context,
                @NonNull PdfDocumentEditor documentEditor,
                @NonNull View anchorView,
                boolean isSaveAsEnabled,
                @NonNull OnFileWriteCompleteListener listener);
    }

    /**
     * A definition of a handler for the "export" operation.
     *
     * @see #onExportPages(Context, PdfDocumentEditor, HashSet, OnFileWriteCompleteListener)
     * @see #getDefaultOnExportHandler()
     */
    public interface OnExportHandler {
        void onExportPages(
                @NonNull Context context,
                @NonNull PdfDocumentEditor documentEditor,
                @NonNull HashSet<Integer> pages,
                @NonNull OnFileWriteCompleteListener listener);
    }

    /**
     * A definition of a handler for the "file chooser result" operation.
     *
     * @see #onFileChooserResult(Context, Uri, int, OnFileWriteCompleteListener)
     * @see #getDefaultOnFileChooserResultHandler()
     */
    public interface OnFileChooserResultHandler {
        void onFileChooserResult(
                @NonNull Context context,
                @NonNull Uri fileUri,
                int requestCode,
                @NonNull OnFileWriteCompleteListener listener);
    }

    /**
     * An observer for selected destination URI validation. To use it, call {@link #isSelectedDestinationUriValid(Context, Uri, UriValidationListener)}.
     */
    public interface UriValidationListener {
        void onUriValidated(boolean isValid);
    }

    /**
     * This is set only when saveDocumentToDestination has written its temporary file. The chooser
     * result handler reads it. Null means no file has been prepared yet, and each new save
     * replaces the previous path.
     */
    @Nullable
    private String temporaryProcessedFilePath = null;

    /**
     * These initializers call instance methods, so each default handler is an inner object tied to
     * this listener and can reach its fields.
     */
    @NonNull
    private OnDoneHandler onDoneHandler = getDefaultOnDoneHandler();

    @NonNull
    private OnExportHandler onExportHandler = getDefaultOnExportHandler();

    @NonNull
    private OnFileChooserResultHandler onFileChooserResultHandler = getDefaultOnFileChooserResultHandler();

    @NonNull
    public OnDoneHandler getOnDoneHandler() {
        return onDoneHandler;
    }

    @NonNull
    public DefaultDocumentEditorListener setOnDoneHandler(@NonNull OnDoneHandler onDoneHandler) {
        this.onDoneHandler = onDoneHandler;
        return this;
    }

    @NonNull
    public OnExportHandler getOnExportHandler() {
        return onExportHandler;
    }

    @NonNull
    public DefaultDocumentEditorListener setOnExportHandler(@NonNull OnExportHandler onExportHandler) {
        this.onExportHandler = onExportHandler;
        return this;
    }

    @NonNull
    public OnFileChooserResultHandler getOnFileChooserResultHandler() {
        return onFileChooserResultHandler;
    }

    @NonNull
    public DefaultDocumentEditorListener setOnFileChooserResultHandler(@NonNull OnFileChooserResultHandler onFileChooserResultHandler) {
        this.onFileChooserResultHandler = onFileChooserResultHandler;
        return this;
    }

    @Override
    public void onDone(
            @NonNull Context context,
            @NonNull PdfDocumentEditor documentEditor,
            @NonNull View anchorView,
            boolean isSaveAsEnabled,
            @NonNull OnFileWriteCompleteListener listener) {
        onDoneHandler.onDone(context, documentEditor, anchorView, isSaveAsEnabled, listener);
    }

    @Override
    public void onExportPages(
            @NonNull Context context,
            @NonNull PdfDocumentEditor documentEditor,
            @NonNull HashSet<Integer> selectedPages,
            @NonNull OnFileWriteCompleteListener listener) {
        onExportHandler.onExportPages(context, documentEditor, selectedPages, listener);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onFileChooserResult(
            @NonNull Context context,
            @NonNull Uri fileUri,
            int requestCode,
            @NonNull OnFileWriteCompleteListener listener) {
            onFileChooserResultHandler.onFileChooserResult(context, fileUri, requestCode, listener);
    }

    /**
     * Returns default onDone() handler. This handler shows a popup menu with "Save" and "Save as.." options
     * when {@code isSaveAsEnabled = true} was passed on Android 19 and higher, and otherwise saves the
     * document in place if it has a file URI.
     *
     * @see #onDone(Context, PdfDocumentEditor, View, boolean, OnFileWriteCompleteListener)
     */
    private OnDoneHandler getDefaultOnDoneHandler() {
        return new OnDoneHandler() {
            @Override
            public void onDone(
                    @NonNull Context context,
                    @NonNull PdfDocumentEditor documentEditor,
                    @NonNull View anchorView,
                    boolean isSaveAsEnabled,
                    @NonNull OnFileWriteCompleteListener listener) {
                // The popup with "Save as..." is shown only from API 19 on, because the
                // destination picker uses ACTION_CREATE_DOCUMENT. Otherwise the document is saved
                // in place, but only when it has a file URI. Without one nothing is written and
                // the listener is never called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isSaveAsEnabled) {
                    // Show a popup menu to ask a user if they want to save (overwrite) existing document we're editing
                    // or save it to the new destination.
                    // Document exporting uses "Save as..." all the time (we always export to a new document).
                    showSavePopupMenu(context, documentEditor, anchorView, listener);
                } else {
                    if (documentEditor.getDocument().getDocumentSource().getFileUri() != null) {
                        saveDocumentInPlace(context, documentEditor, listener);
                    }
                }
            }
        };
    }

    /**
     * Returns default onExport() handler. This handler always exports all the selected pages to a new
     * user-selected location.
     *
     * @see #onExportPages(Context, PdfDocumentEditor, HashSet, OnFileWriteCompleteListener)
     */
    private OnExportHandler getDefaultOnExportHandler() {
        return new OnExportHandler() {
            @Override
            public void onExportPages(
                    @NonNull Context context,
                    @NonNull PdfDocumentEditor documentEditor,
                    @NonNull HashSet<Integer> pages,
                    @NonNull OnFileWriteCompleteListener listener) {
                saveDocumentToDestination(context, documentEditor, pages);
            }
        };
    }

    /**
     * Returns default onFileChooserResult() handler. This handler when file location is selected
     * in the file chooser, checks if the URI is valid and asks the user whether a file would be
     * overwritten if the selected URI already points to an existing file. If all those conditions
     * are satisfied we allow overwriting the file.
     *
     * @see #onFileChooserResult(Context, Uri, int, OnFileWriteCompleteListener)
     */
    private OnFileChooserResultHandler getDefaultOnFileChooserResultHandler() {
        return new OnFileChooserResultHandler() {
            @Override
            public void onFileChooserResult(
                    @NonNull final Context context,
                    @NonNull final Uri contentUri,
                    final int requestCode,
                    @NonNull final OnFileWriteCompleteListener listener) {
                isSelectedDestinationUriValid(context, contentUri, new UriValidationListener() {
                    @Override
                    public void onUriValidated(boolean isValid) {

                        // This runs before the validity check, so with no prepared file no dialog
                        // is shown and the listener is not called, even if the URI was valid.
                        if (temporaryProcessedFilePath == null) {
                            PdfLog.warnWithoutId(LOG_TAG, "Temporary processed file path doesn't exist!");
                            return;
                        }

                        if (isValid) {
                            final ProgressDialogHelper progressDialog = new ProgressDialogHelper();
                            // The request code chooses only the progress message here. The move
                            // itself does the same thing for both codes.
                            progressDialog.show(
                                    context,
                                    requestCode == EXPORT_FILE_CHOOSER_REQUEST_CODE ? R.string.pspdf__exporting : R.string.pspdf__saving);

                            // The move runs on a pool scheduler so file I/O stays off the main
                            // thread. Results come back on the main thread because they touch the
                            // dialog and the caller's listener.
                            moveCachedDocumentToDestination(context, temporaryProcessedFilePath, contentUri)
                                    .subscribeOn(Analytics.getThreadPool().getScheduler(5))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            progressDialog.dismiss();
                                            listener.onFileWriteComplete(contentUri);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // On failure the progress dialog turns into an error
                                            // message and the listener is not called.
                                            progressDialog.showError(context, R.string.pspdf__document_could_not_be_saved);
                                        }
                                    });
                        }
                    }
                });
            }
        };
    }

    /**
     * Checks if the selected {@code destinationUri} points to a valid target on the disk and if it
     * points to an existing file asks the user to confirm overwriting. When the process is finished,
     * an observer is called with the final result of computation.
     * <p>
     * Note: this method creates an empty file if it doesn't exist in order to check for URI validity.
     *
     * @param destinationUri A selected destination URI.
     * @param listener       An observer for URI validation.
     */
    protected void isSelectedDestinationUriValid(
            @NonNull Context context,
            @NonNull Uri destinationUri,
            @NonNull final UriValidationListener listener) {
        // DocumentFile reports isFile() only for an existing document, so a not-yet-existing
        // target falls through to the plain File check below.
        DocumentFile destinationDocument = DocumentFile.fromSingleUri(context, destinationUri);
        // If the file doesn't exist yet (DocumentFile only works for existing files), check if it
        // is a write-able regular file.
        if (!destinationDocument.isFile()) {
            // This treats the URI path as a filesystem path. createNewFile leaves an empty file
            // behind, which then counts as length 0 and skips the overwrite prompt.
            File destinationFile = new File(destinationUri.getPath());
            try {
                if (!destinationFile.exists()) {
                    // When the empty file cannot be created, validation still reports true and
                    // leaves any failure to the later write.
                    if (!destinationFile.createNewFile()) {
                        listener.onUriValidated(true);
                        return;
                    }
                }
            } catch (IOException e) {
                listener.onUriValidated(true);
                return;
            }
            destinationDocument = DocumentFile.fromFile(destinationFile);
        }

        // Prompt the user for overwriting rights.
        if (destinationDocument.isFile() && destinationDocument.canWrite()) {
            // Only a writable file that already has content triggers the replace prompt. In that
            // case the answer comes back asynchronously from the dialog buttons.
            if (destinationDocument.length() > 0) {
                final String fileName = destinationDocument.getName();
                ReplaceFileDialog.Listener replaceFileDialogListener = new ReplaceFileDialog.Listener() {
                    @Override
                    public void onReplaceConfirmed() {
                        listener.onUriValidated(true);
                    }

                    @Override
                    public void onReplaceCancelled() {
                        listener.onUriValidated(false);
                    }
                };
                String replaceFileMessage = ResourceStrings.getLocalizedFormattedString(context, R.string.pspdf__replace_file_message, null, fileName);
                new AlertDialog.Builder(context)
                        .setMessage(replaceFileMessage)
                        .setNegativeButton(android.R.string.cancel, new ReplaceCancelClickListener(replaceFileDialogListener))
                        .setPositiveButton(R.string.pspdf__replace, new ReplaceConfirmClickListener(replaceFileDialogListener))
                        .setCancelable(true)
                        .show();
            } else {
                // There are no contents of that file, we can safely overwrite it.
                listener.onUriValidated(true);
            }
        } else {
            // The URI might point to an non-existent dir or unknown URI scheme, treat it as valid
            // anyway and let the write figure it out later.
            listener.onUriValidated(true);
        }
    }

    /**
     * Shows a popup menu asking user to save changes to existing document or allow them to save
     * changes to a new path.
     *
     * @param context      An application context.
     * @param documentEditor The document editor that has changes to save.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void showSavePopupMenu(@NonNull final Context context,
                                     @NonNull final PdfDocumentEditor documentEditor,
                                     @NonNull View anchorView,
                                     @NonNull final OnFileWriteCompleteListener listener) {
        // The anchor view's context is used so the popup takes the theme of the screen it appears
        // on.
        final PopupMenu popup = new PopupMenu(anchorView.getContext(), anchorView);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.pspdf__menu_document_editor_save) {
                    saveDocumentInPlace(context, documentEditor, listener);
                } else if (item.getItemId() == R.id.pspdf__menu_document_editor_save_as) {
                    // Pass null as exported pages.
                    saveDocumentToDestination(context, documentEditor, null);
                }
                // Returning false leaves the click unconsumed. The save work has already been
                // started above.
                return false;
            }
        });
        popup.inflate(R.menu.pspdf__menu_document_editor_save);

        // If the document is not able to be saved, we will remove the 'Save' option.
        if (!documentEditor.getDocument().isValidForEditing()) {
            popup.getMenu().removeItem(R.id.pspdf__menu_document_editor_save);
        }

        popup.show();
    }

    /**
     * Opens a file chooser activity. The result can be handled in {@link #onFileChooserResult(Context, Uri, int, OnFileWriteCompleteListener)}.
     *
     * @param context      An application context.
     * @param requestCode  A requestCode passed to the file chooser.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void openFileChooser(@NonNull Context context, int requestCode) {
        // The context must be an AppCompatActivity or this cast throws. The picked URI is
        // delivered to that activity's onActivityResult under the given request code.
        AppCompatActivity activity = (AppCompatActivity) context;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // With this MIME type the system picker offers to create a PDF document.
        intent.setType("application/pdf");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.pspdf__document_could_not_be_saved, Toast.LENGTH_SHORT).show();
            PdfLog.errorWithoutIdAndException(LOG_TAG,
                    ex,
                    "Activity with file storage access not found. The document cannot be saved nor exported.");
        }
    }

    /**
     * Saves a document to a user-specified destination.
     * This method works in 2 steps. First it writes a new file to a temporary, internal application storage
     * and lets user select an URI where the file should be stored. The path to that generated temporary file
     * is stored in a {@link #temporaryProcessedFilePath} variable for later usage.
     *
     * @param context         An application context.
     * @param documentEditor     The document editor that has changes to save.
     * @param exportedPages  A set of selected pages. Should be null if document is saved, not exported.
     */
    @MainThread
    protected void saveDocumentToDestination(@NonNull final Context context,
                                             @NonNull final PdfDocumentEditor documentEditor,
                                             @Nullable final HashSet<Integer> exportedPages) {
        final ProgressDialogHelper progressDialog = new ProgressDialogHelper();
        // A null page set means the whole document is saved rather than a selection being
        // exported.
        final boolean isExporting = exportedPages != null;
        progressDialog.show(context, isExporting ? R.string.pspdf__exporting : R.string.pspdf__saving);

        // First save the document to a temporary location. This allows us to redirect the file write
        // to any URI.
        saveDocumentToTemporaryFile(context, documentEditor, exportedPages)
                .subscribeOn(documentEditor.getDocument().getInternal().getScheduler(3))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String temporaryFilePath) throws Exception {
                                   // The path must be stored before the chooser opens, because the
                                   // chooser result handler reads this field.
                                   temporaryProcessedFilePath = temporaryFilePath;

                                   // Ask user for file location we can actually save to.
                                   progressDialog.dismiss();
                                   openFileChooser(context, isExporting ? SAVE_FILE_CHOOSER_REQUEST_CODE : EXPORT_FILE_CHOOSER_REQUEST_CODE);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   progressDialog.showError(context, R.string.pspdf__document_could_not_be_saved);
                               }
                           }

                );
    }

    /**
     * Saves a document in place.
     * This means it will save to the {@link com.pspdfkit.document.DocumentSource#getFileUri()} which has been
     * set in the opened document.
     * <p>
     * WARNING: This only works when the document has been opened from a {@link Uri}.
     *
     * @param context An application context.
     * @param documentEditor The document editor that has changes to save.
     * @param listener Called when the document is saved.
     */
    @MainThread
    protected void saveDocumentInPlace(@NonNull final Context context,
                                             @NonNull final PdfDocumentEditor documentEditor,
                                             @NonNull final OnFileWriteCompleteListener listener) {
        // Show a progress bar.
        final ProgressDialogHelper progressDialog = new ProgressDialogHelper();
        progressDialog.show(context, R.string.pspdf__saving);

        // map runs on the same background scheduler as the temporary write, so blockingAwait
        // blocks that worker thread and not the main thread.
        saveDocumentToTemporaryFile(context, documentEditor, null)
                // Move the temporary document to the destination we have opened the document from.
                .map(new Function<String, Uri>() {
                    @Override
                    public Uri apply(String cachedDocumentPath) throws Exception {
                        // This needs a non-null file URI. onDone checks for it, and the popup
                        // relies on isValidForEditing before offering "Save".
                        Uri targetUri = documentEditor.getDocument().getDocumentSource().getFileUri();

                        moveCachedDocumentToDestination(context, cachedDocumentPath, targetUri)
                                .blockingAwait();

                        return targetUri;
                    }
                })
                .subscribeOn(documentEditor.getDocument().getInternal().getScheduler(3))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Uri>() {

                    @Override
                    public void onSuccess(Uri uri) {
                        progressDialog.dismiss();
                        listener.onFileWriteComplete(uri);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.showError(context, R.string.pspdf__document_could_not_be_saved);
                    }
                });
    }

    /**
     * Saves a document changes to a temporary file.  If {@code exportedPages} is not null, then only the
     * selected pages will be saved.
     *
     * @param context An application context.
     * @param documentEditor The document editor that has changes to save.
     * @param exportedPages If not null, only these pages will be saved.
     * @return A single emitting a path to the temporary file.
     */
    protected Single<String> saveDocumentToTemporaryFile(@NonNull final Context context,
                                                         @NonNull final PdfDocumentEditor documentEditor,
                                                         @Nullable final HashSet<Integer> exportedPages) {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Save the document if there are any modifications recorded before,
                // because we do not want to lose any changes after calling the writeToFilePath() method below.
                final PdfDocument document = documentEditor.getDocument();
                // Pending edits are saved to the original first so they are not lost once the
                // editor state is written to a new file below.
                document.saveIfModified();

                // Save the current state of the document to a new file.
                String temporaryFilePath = FileNames.createTemporaryFile(context, "pdf");
                // A missing temporary file becomes an IOException, which the subscriber turns into
                // the "could not be saved" error.
                if (temporaryFilePath == null) {
                    throw new IOException("Failed to create temporary file.");
                }

                // Get default save options and clear the incremental save flag.
                DocumentSaveOptions documentSaveOptions = document.getDefaultDocumentSaveOptions();
                // The output goes to a new file, so it must be written in full. Appending an
                // incremental update would need an existing base file.
                documentSaveOptions.setIncremental(false);

                // Actually export data.
                if (exportedPages != null) {
                    // Export selected document pages only.
                    if (!documentEditor.exportPagesToFilePath(exportedPages,
                            temporaryFilePath,
                            document.getInternal().convertSaveOptions(documentSaveOptions))) {
                        throw new IOException("Failed to export file to new destination.");
                    }
                } else {
                    // Save current state of the file to a new destination (this will not save to original location).
                    if (!documentEditor.writeToFilePath(temporaryFilePath,
                            document.getInternal().convertSaveOptions(documentSaveOptions))) {
                        throw new IOException("Failed to save file to new destination.");
                    }
                }

                // Waiting for the analytics flush here delays emitting the path until the flush
                // completes, or surfaces its failure as an error.
                Analytics.getInstance().flush(document).blockingAwait();

                return temporaryFilePath;
            }
        });
    }


    /**
     * Moves a document from a cached destination to a final destination.  If the destination URI
     * points to a "file://" url then a file rename will be tried before a copy operation.
     *
     * @param context             An application context.
     * @param cachedDocumentPath  The path to the cached document.
     * @param finalDocumentUri    The final destination for the document.
     * @return A completable monitoring the process.
     */
    protected Completable moveCachedDocumentToDestination(@NonNull final Context context,
                                                          @NonNull final String cachedDocumentPath,
                                                          @NonNull final Uri finalDocumentUri) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                boolean exportSuccess = false;
                // A shortcut, the file is a regular file on the filesystem => move.
                if ("file".equalsIgnoreCase(finalDocumentUri.getScheme())) {
                    File destinationFile = new File(finalDocumentUri.getPath());
                    File sourceTemporaryFile = new File(cachedDocumentPath);
                    exportSuccess = sourceTemporaryFile.renameTo(destinationFile);
                    new StringBuilder("Source document is a file, move ").append(sourceTemporaryFile).append(" -> ")
                            .append(destinationFile).append(" [").append(exportSuccess).append("]");
                }

                // Otherwise the URI is an external document, involve Content Resolver and do copying.
                if (!exportSuccess) {
                    ContentResolver cr = context.getContentResolver();
                    FileInputStream sourceDocumentStream = new FileInputStream(cachedDocumentPath);
                    // The "w" mode opens the destination for writing. The source stream was opened
                    // first so the finally block below can always close it.
                    OutputStream destinationDocumentStream = cr.openOutputStream(finalDocumentUri, "w");
                    try {
                        // This check sits inside try so the source stream is still closed when the
                        // resolver gives back no stream.
                        if (destinationDocumentStream == null) {
                            throw new IOException("Couldn't open output stream!");
                        }
                        FileNames.copyStream(sourceDocumentStream, destinationDocumentStream);
                    } finally {
                        sourceDocumentStream.close();
                        if (destinationDocumentStream != null) {
                            destinationDocumentStream.close();
                        }
                    }
                    new StringBuilder("Source document is an URI, copy ").append(cachedDocumentPath).append(" -> ")
                            .append(finalDocumentUri);
                }
            }
        });
    }

}
