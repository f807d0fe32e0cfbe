// Stand-in for the PDF SDK's DocumentSharingManager (not served): called members only.

package com.pspdfkit.document.sharing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class DocumentSharingManager {

    public static void shareBitmap(android.graphics.Bitmap a0, com.pspdfkit.document.sharing.DocumentSharingController a1) {}

    /**
     * Gives null here; the SDK returns the controller running the share.
     */
    public static com.pspdfkit.document.sharing.DocumentSharingController shareDocument(android.support.v4.app.FragmentActivity a0, com.pspdfkit.document.PdfDocument a1, com.pspdfkit.document.sharing.ShareAction a2, com.pspdfkit.document.sharing.SharingOptions a3) { return null; }

    public static com.pspdfkit.document.sharing.DocumentSharingController shareDocument(android.support.v4.app.FragmentActivity a0, com.pspdfkit.document.PdfDocument a1, com.pspdfkit.document.sharing.ShareTarget a2, com.pspdfkit.document.sharing.SharingOptions a3) { return null; }

    public static void shareEmbeddedFile(com.pspdfkit.document.files.EmbeddedFile a0, com.pspdfkit.document.sharing.DocumentSharingController a1) {}
}
