// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Hands the viewer a document's bytes. */
public interface DataProvider {
    long FILE_SIZE_UNKNOWN = -1;

    @NonNull
    byte[] read(long size, long offset);

    long getSize();

    @NonNull
    String getUid();

    @Nullable
    String getTitle();

    void release();
}
