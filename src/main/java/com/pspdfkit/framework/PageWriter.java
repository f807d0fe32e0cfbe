/*
 * Contract for writing selected page ranges of a print job into a file descriptor, reporting
 * through the framework's write callback and honouring cancellation.
 */
package com.pspdfkit.framework;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.support.annotation.NonNull;

interface PageWriter {
    void writePages(@NonNull PageRange[] pageRanges, @NonNull ParcelFileDescriptor destination, @NonNull CancellationSignal signal, @NonNull PrintDocumentAdapter.WriteResultCallback callback);
}
