package com.prirero.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Blurs snapshots of views, for the frosted backgrounds of the lock screens. The blur is three
 * passes of a box blur, which comes close to a gaussian one.
 */
public final class BlurKit {

    private static BlurKit instance;

    private BlurKit() {
    }

    /**
     * Later calls keep the first instance; the context is not stored.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new BlurKit();
        }
    }

    /**
     * Throws until init has run at least once.
     */
    public static synchronized BlurKit getInstance() {
        if (instance == null) {
            throw new RuntimeException("BlurKit not initialized!");
        }
        return instance;
    }

    /**
     * Draws the view into a bitmap scaled by downscaleFactor and blurs it with the given radius.
     * A view that was not laid out yet (no size) gives IllegalArgumentException.
     */
    public Bitmap fastBlur(View view, int radius, float downscaleFactor) {
        // The bitmap is the view's size times the factor, rounded; a 1080x1920 view at 0.25 gives
        // 270x480.
        int width = Math.round(view.getWidth() * downscaleFactor);
        int height = Math.round(view.getHeight() * downscaleFactor);
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("The view has no size to blur: " + view.getWidth() + "x" + view.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view draws in its own coordinates and the scale shrinks it into the smaller bitmap.
        canvas.scale(downscaleFactor, downscaleFactor);
        // The window's background first, as it lies under the view on screen: the copy is opaque.
        Drawable windowBackground = view.getRootView().getBackground();
        if (windowBackground != null) {
            // Bounds are in view units, since the canvas scale applies to them too.
            windowBackground.setBounds(0, 0, view.getWidth(), view.getHeight());
            windowBackground.draw(canvas);
        }
        view.draw(canvas);
        return blur(bitmap, radius);
    }

    private static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The radius is held to 1..25, so zero or negative still blurs by 1.
        int r = Math.max(1, Math.min(radius, 25));
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass goes row-wise into buffer and column-wise back into pixels, so pixels holds
        // the result after every pass.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box blur along rows (horizontal) or columns, from src into dst; edges repeat the border
     * pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // Pixels averaged per output pixel; r = 3 gives 7.
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            // Seeds the sums for position 0; the r positions before the start repeat the first
            // pixel.
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, clamp(i, length), w, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates, so each channel stays within 0..255.
                dst[index(line, i, w, horizontal)] = (int) ((a / window) << 24 | (red / window) << 16
                        | (g / window) << 8 | (b / window));
                // Slides the window: drops the pixel at i - r and adds the one at i + r + 1, so
                // each line costs the same whatever the radius.
                int out = src[index(line, clamp(i - r, length), w, horizontal)];
                int in = src[index(line, clamp(i + r + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Pixels are row-major; a vertical line is a column, and line is its x.
        return horizontal ? line * w + i : i * w + line;
    }
}
