// Stand-in for the PDF viewer SDK's bitmap pool (not served): called members only.
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** A small pool of bitmaps for page thumbnails: released bitmaps are reused for the same size. */
public final class AnnotationPreferences {
    private static final int MAX_POOLED = 8;
    private final List<Bitmap> pool = new ArrayList<>();

    public AnnotationPreferences() {
    }

    @NonNull
    public synchronized Bitmap acquireBitmap(int width, int height) {
        for (int i = 0; i < pool.size(); i++) {
            Bitmap b = pool.get(i);
            if (b.getWidth() == width && b.getHeight() == height && !b.isRecycled()) {
                pool.remove(i);
                b.eraseColor(0);
                return b;
            }
        }
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }

    public synchronized void releaseBitmap(@Nullable Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || pool.contains(bitmap)) {
            return;
        }
        if (pool.size() >= MAX_POOLED) {
            pool.remove(0);
        }
        pool.add(bitmap);
    }
}
