// Stand-in for the PDF SDK's DocumentSharingProviderProcessor (not served): called members only.

package com.pspdfkit.document.sharing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class DocumentSharingProviderProcessor {

    /** A content URI of the embedded file's copy, for other apps: the reader stand-in reads no embedded files. */
    public static Single<android.net.Uri> prepareEmbeddedFileForSharing(android.content.Context context,
            com.pspdfkit.document.files.EmbeddedFile embeddedFile) {
        return Single.error(new UnsupportedOperationException("Embedded files are not read by this viewer."));
    }
}
