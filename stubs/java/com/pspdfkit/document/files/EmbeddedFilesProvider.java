// Stand-in for the PDF SDK's EmbeddedFilesProvider (not served): called members only.

package com.pspdfkit.document.files;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface EmbeddedFilesProvider {

    /** The embedded file with that name (with or without its extension), or nothing. */
    Maybe<EmbeddedFile> getEmbeddedFileWithFileNameAsync(String fileName, boolean ignoreFileExtension);
}
