package com.pspdfkit.listeners;

import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Listener triggered when a file has been written.
 */
public interface OnFileWriteCompleteListener {

    /**
     * Receives the URI the document was actually written to.
     */
    public void onFileWriteComplete(@NonNull Uri documentUri);
}
