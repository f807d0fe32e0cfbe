/*
 * Renders a list of shapes into the renderer's shared bitmap for the given bounds and returns that
 * bitmap. The bitmap is the bounds divided by a power-of-two sample size, chosen so that no side
 * exceeds 2048 pixels. It is reused and cleared when its size already matches. Each shape not in
 * the NONE state is drawn with the renderer's paints and matrix.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.util.List;
import java.util.concurrent.Callable;

final class RenderCallable implements Callable {
    final ShapeRenderer renderer;
    final Rect bounds;
    final List shapes;
    final float scale;

    RenderCallable(ShapeRenderer renderer, Rect bounds, List shapes, float scale) {
        this.renderer = renderer;
        this.bounds = bounds;
        this.shapes = shapes;
        this.scale = scale;
    }

    @Override
    public final Object call() throws Exception {
        Rect rect = this.bounds;
        // Limit the bitmap to 2048 pixels per side by rendering at a reduced scale.
        int height = 2048;
        int limitedWidth = Math.min(2048, rect.width());
        if (2048 > rect.height()) {
            height = rect.height();
        }
        // Example: bounds of 5000 by 1000 give ratios ceil(2.44)=3 and 1, so the sample size is
        // the power of two taken from 3; with 4, the bitmap is 1250 by 250.
        int sampleSize = MathUtils.nextPowerOfTwo((int) Math.max(Math.ceil((float) rect.width() / limitedWidth), Math.ceil((float) rect.height() / height)));
        int width = this.bounds.width() / sampleSize;
        height = this.bounds.height() / sampleSize;
        // A new bitmap is made only when none exists or the size differs, and the old one is
        // recycled first; otherwise the existing bitmap is cleared.
        if (this.renderer.bitmap == null || this.renderer.bitmap.getWidth() != width || this.renderer.bitmap.getHeight() != height) {
            if (this.renderer.bitmap != null) {
                this.renderer.bitmap.recycle();
            }
            this.renderer.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.renderer.canvas.setBitmap(this.renderer.bitmap);
            this.renderer.canvas.setMatrix(null);
        } else {
            this.renderer.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            this.renderer.canvas.setMatrix(null);
        }
        // Scaling down by sampleSize and then translating by the bounds' top-left corner maps the
        // bounds onto the bitmap's origin.
        this.renderer.canvas.save();
        if (sampleSize != 1) {
            this.renderer.canvas.scale(1.0f / sampleSize, 1.0f / sampleSize);
        }
        this.renderer.canvas.translate(-this.bounds.left, -this.bounds.top);
        for (BaseShape baseShape : (List<BaseShape>) this.shapes) {
            if (baseShape.state != BaseShape.ShapeState.NONE) {
                baseShape.draw(this.renderer.canvas, this.renderer.paint, this.renderer.shadowPaint, this.renderer.matrix, this.scale);
            }
        }
        this.renderer.canvas.restore();
        return this.renderer.bitmap;
    }
}
