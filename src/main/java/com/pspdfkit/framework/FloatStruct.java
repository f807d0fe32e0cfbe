/*
 * Reads one float stored inline at a byte-buffer position; reset repoints the same instance
 * without allocating.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class FloatStruct extends FlatStruct {

    public final void reset(int position, ByteBuffer byteBuffer) {
        this.position = position;
        this.byteBuffer = byteBuffer;
    }

    public final float getFloatValue() {
        return this.byteBuffer.getFloat(this.position + 0);
    }
}
