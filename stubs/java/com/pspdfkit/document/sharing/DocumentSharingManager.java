// Stand-in for the PDF SDK's DocumentSharingManager (not served): called members only.

package com.pspdfkit.document.sharing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class DocumentSharingManager {

    public static void shareBitmap(android.graphics.Bitmap bitmap, com.pspdfkit.document.sharing.DocumentSharingController controller) {}

    /**
     * This returns null and shares nothing, unlike the SDK, which starts sharing and returns the
     * controller that runs it.
     */
    public static com.pspdfkit.document.sharing.DocumentSharingController shareDocument(android.support.v4.app.FragmentActivity activity, com.pspdfkit.document.PdfDocument document, com.pspdfkit.document.sharing.ShareAction shareAction, com.pspdfkit.document.sharing.SharingOptions sharingOptions) { return null; }

    public static com.pspdfkit.document.sharing.DocumentSharingController shareDocument(android.support.v4.app.FragmentActivity activity, com.pspdfkit.document.PdfDocument document, com.pspdfkit.document.sharing.ShareTarget shareTarget, com.pspdfkit.document.sharing.SharingOptions sharingOptions) { return null; }

    public static void shareEmbeddedFile(com.pspdfkit.document.files.EmbeddedFile embeddedFile, com.pspdfkit.document.sharing.DocumentSharingController controller) {}
}
