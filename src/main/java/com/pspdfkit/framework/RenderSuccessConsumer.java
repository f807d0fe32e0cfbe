/*
 * Runs on the main thread after a successful render. It marks the rendered shapes that were DIRTY
 * as SYNCED and gives the bitmap and its bounds to the renderer. It also sets renderReady so
 * isBitmapReady can report true.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import io.reactivex.functions.Consumer;

import java.util.List;

final class RenderSuccessConsumer implements Consumer {
    final ShapeRenderer renderer;
    final List shapes;
    final Rect bounds;

    RenderSuccessConsumer(ShapeRenderer renderer, List shapes, Rect bounds) {
        this.renderer = renderer;
        this.shapes = shapes;
        this.bounds = bounds;
    }

    @Override
    public final void accept(@NonNull Object obj) throws Exception {
        Bitmap bitmap = (Bitmap) obj;
        for (BaseShape baseShape : (List<BaseShape>) this.shapes) {
            // Shapes in NONE stay NONE.
            if (baseShape.state == BaseShape.ShapeState.DIRTY) {
                baseShape.state = BaseShape.ShapeState.SYNCED;
            }
        }
        this.renderer.bitmap = bitmap;
        this.renderer.bitmapRect = this.bounds;
        this.renderer.renderReady = true;
    }
}
