// Stand-in for the PDF SDK's document checkpointer (not served): called members only.
// Checkpoints are the engine's own saves of unsaved changes; without the engine no source supports them.
package com.pspdfkit.document.checkpoint;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.document.DocumentSource;

public final class PdfDocumentCheckpointer {

    private PdfDocumentCheckpointer() {
    }

    public static boolean isCheckpointSupported(@NonNull DocumentSource source) {
        return false;
    }

    /** The source to open with its checkpoint; the source itself, since none is kept. */
    @NonNull
    public static DocumentSource setCheckpointPath(@NonNull Context context, @NonNull DocumentSource source, @NonNull String checkpointPath) {
        return source;
    }
}
