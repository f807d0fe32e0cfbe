// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.utils;

import android.graphics.RectF;

public final class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The size as a PDF rectangle: origin bottom left, so top is the height. */
    public RectF toRect() {
        return new RectF(0f, height, width, 0f);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Size)) return false;
        Size s = (Size) o;
        return s.width == width && s.height == height;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return "Size{" + width + "x" + height + "}";
    }
}
