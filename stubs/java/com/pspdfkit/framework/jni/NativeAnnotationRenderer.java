// Stand-in for the PDF engine's annotation renderer (not served): called members only.
// The stand-in renders nothing and reports that nothing was drawn.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pspdfkit.framework.DataProviderAdapter;

public final class NativeAnnotationRenderer {

    private NativeAnnotationRenderer() {
    }

    public static boolean drawAnnotation(NativeAnnotation annotation, Bitmap bitmap, int x, int y, int width, int height,
            NativeAnnotationRenderingConfig config) {
        return false;
    }

    public static boolean drawRawAPStream(DataProviderAdapter stream, int objectNumber, RectF boundingBox, Bitmap bitmap,
            int x, int y, int width, int height, NativeAnnotationRenderingConfig config) {
        return false;
    }
}
