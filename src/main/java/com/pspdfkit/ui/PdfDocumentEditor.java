package com.pspdfkit.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;

import java.util.HashSet;

/**
 * Common interface to expose a specific document to the components that allow editing documents.
 */
public interface PdfDocumentEditor {

    /**
     * @return the current document.
     */
    @NonNull
    PdfDocument getDocument();

    /**
     * Exports pages from the current document to a new file.
     *
     * @param pageIndexes   The set of pages to export.
     * @param path          The destination file path to save the document pages to.
     * @param saveOptions   The save options for the new document.
     *
     * @return true if the pages were exported.
     */
    boolean exportPagesToFilePath(@NonNull HashSet<Integer> pageIndexes, @NonNull String path, @Nullable NativeDocumentSaveOptions saveOptions);

    /**
     * Writes the current document to a given file.
     *
     * @param path          The destination file path to save the document to.
     * @param saveOptions   The save options for the new document.
     * @return true if the document was written to the new file path.
     */
    boolean writeToFilePath(@NonNull String path, @Nullable NativeDocumentSaveOptions saveOptions);
}
