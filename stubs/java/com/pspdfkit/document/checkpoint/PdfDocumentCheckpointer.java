// Stand-in for the PDF SDK's PdfDocumentCheckpointer (not served): called members only.

package com.pspdfkit.document.checkpoint;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class PdfDocumentCheckpointer {

    public static boolean isCheckpointSupported(com.pspdfkit.document.DocumentSource a0) { return false; }

    public static DocumentSource setCheckpointPath(android.content.Context a0, com.pspdfkit.document.DocumentSource a1, java.lang.String a2) { return null; }

    public static class DocumentSource {
    }
}
