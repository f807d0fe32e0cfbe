// Stand-in for the PDF SDK's image document (not served): called members only.
// An image opened as a one-page document; saving goes through the document it wraps.
package com.pspdfkit.document;

import android.support.annotation.NonNull;

import io.reactivex.Single;

public class ImageDocument {
    @NonNull private final PdfDocument document;

    public ImageDocument(@NonNull PdfDocument document) {
        this.document = document;
    }

    @NonNull
    public PdfDocument getDocument() {
        return document;
    }

    /** Saves the changes of the wrapped document; the image's metadata is written with them when asked. */
    @NonNull
    public Single<Boolean> saveIfModifiedAsync(@NonNull DocumentSaveOptions saveOptions, boolean saveMetadata) {
        // saveMetadata is ignored in this stub, unlike the SDK, which also writes the image's
        // metadata when it is true.
        return document.saveIfModifiedAsync(saveOptions);
    }
}
