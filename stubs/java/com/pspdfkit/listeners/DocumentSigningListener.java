// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.listeners;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Told how signing a document ended. */
public interface DocumentSigningListener {
    void onDocumentSigned(@NonNull Uri signedDocumentUri);

    void onDocumentSigningError(@Nullable Throwable exception);

    void onSigningCancelled();
}
