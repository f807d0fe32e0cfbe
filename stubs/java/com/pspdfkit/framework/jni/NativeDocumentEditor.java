// Stand-in for the PDF engine's document editor (not served): called members only.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;

import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public final class NativeDocumentEditor {

    private final List<Size> pageSizes;

    public NativeDocumentEditor(List<Size> pageSizes) {
        this.pageSizes = new ArrayList<>(pageSizes);
    }

    public int getPageCount() { return pageSizes.size(); }

    public Size getRotatedPageSize(int pageIndex) { return pageSizes.get(pageIndex); }

    /** The stand-in engine draws nothing. */
    public void render(int pageIndex, Bitmap bitmap, NativePageRenderingConfig config) {
    }
}
