// Stand-in for the PDF SDK's clipboard items (not served): called members only.
// An image copied from the system clipboard, pasted as an image stamp.
package com.pspdfkit.framework;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;

public class StampClipboardItem extends ClipboardItem {

    @Nullable public final Uri uri;

    public StampClipboardItem(@NonNull StampAnnotation annotation) {
        super(annotation);
        this.uri = null;
    }

    /** The image is read when the stamp is pasted; until then the item holds only its uri. */
    public StampClipboardItem(@NonNull Uri uri) {
        super(null);
        this.uri = uri;
    }

    @Override
    public boolean hasItem() {
        return annotation != null || uri != null;
    }
}
