// Stand-in for Play services vision barcode (not served; a device service): called members only. Decodes with zxing.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private Bitmap bitmap;

    private Frame() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {

        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            // Without a bitmap this still builds a Frame; Play services throws.
            return frame;
        }
    }
}
