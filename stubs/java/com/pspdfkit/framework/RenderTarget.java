// Stand-in for the PDF SDK's render target (not served): called members only.
// A render draws into the bitmap the request brought; the offsets say where the page region starts in it.
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public class RenderTarget {

    @NonNull private final Bitmap bitmap;
    public final int offsetX;
    public final int offsetY;

    public RenderTarget(@NonNull Bitmap bitmap, int offsetX, int offsetY) {
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @NonNull
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The bitmap belongs to the request, which may reuse it: nothing to free here. */
    public void release() {
    }
}
