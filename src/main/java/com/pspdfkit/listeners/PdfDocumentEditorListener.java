package com.pspdfkit.listeners;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.ui.PdfDocumentEditor;

import java.util.HashSet;

/**
 * This interface is a listener for events that will be fired by the document editor.
 */
public interface PdfDocumentEditorListener {
    // The request code used in saving.
    public static int SAVE_FILE_CHOOSER_REQUEST_CODE = 999;
    // The request code used in exporting.
    public static int EXPORT_FILE_CHOOSER_REQUEST_CODE = 998;

    /**
     * Triggered when users click 'Done' button in the document editor action bar.
     * You are able to implement your own saving method and success callback when user clicks 'Done'.
     *
     * Note: The listener will notify you when the file was saved.
     *
     * @param isSaveAsEnabled Whether saving to a new destination is allowed. See: {@link #onFileChooserResult(Context, Uri, int, OnFileWriteCompleteListener)}.
     * @param listener Notify this listener when a document was Saved.
     */
    void onDone(@NonNull Context context, @NonNull PdfDocumentEditor documentEditor,
                @NonNull View anchorView, boolean isSaveAsEnabled, @NonNull OnFileWriteCompleteListener listener);

    /**
     * Triggered when users want to export the selected pages.
     * You are able to implement your own exporting method and success callback when user wants to export their pages.
     *
     * Note: The listener will notify you when the file was saved.
     *
     * @param context The current context.
     * @param pages A set of selected pages.
     * @param listener Notify this listener when a document was Saved.
     */
    void onExportPages(@NonNull Context context, @NonNull PdfDocumentEditor documentEditor,
                       @NonNull HashSet<Integer> pages, @NonNull OnFileWriteCompleteListener listener);

    /**
     * Triggered when the user has selected a location in the file chooser under which they want to save their file.
     *
     * Note: An existing file can be overwritten if selected in the file chooser, but it may not work on all Android
     * devices that have file chooser application installed.
     *
     * @param context Current context.
     * @param contentUri Selected content destination. This is an {@link android.net.Uri} value
     *                   that allows the document editor to produce a file under chosen destination.
     * @param requestCode File choose request code
     * @param listener Listener for file write complete action
     */
    void onFileChooserResult(@NonNull Context context, @NonNull Uri contentUri,
                             int requestCode, @NonNull OnFileWriteCompleteListener listener);
}
