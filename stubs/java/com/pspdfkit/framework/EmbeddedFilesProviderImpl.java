// Stand-in for the PDF SDK's EmbeddedFilesProviderImpl (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

/** The files embedded in a document: the reader stand-in reads none, so a name finds nothing. */
public class EmbeddedFilesProviderImpl implements com.pspdfkit.document.files.EmbeddedFilesProvider {

    /**
     * The document reference is ignored; the SDK's provider reads embedded files from it.
     */
    public EmbeddedFilesProviderImpl(com.pspdfkit.framework.DocumentReference documentReference) {
    }
    public EmbeddedFilesProviderImpl() {
    }

    @Override
    public Maybe<com.pspdfkit.document.files.EmbeddedFile> getEmbeddedFileWithFileNameAsync(String fileName,
            boolean ignoreFileExtension) {
        return Maybe.empty();
    }
}
