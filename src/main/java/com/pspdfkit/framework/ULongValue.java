/*
 * Reads and writes an eight-byte long stored inline: createLongStruct aligns the builder for eight
 * bytes, writes the value and returns builder.offset(), and getLongValue reads it back at the
 * position.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class ULongValue extends FlatStruct {

    public final ULongValue reset(int position, ByteBuffer byteBuffer) {
        this.position = position;
        this.byteBuffer = byteBuffer;
        return this;
    }

    public final long getLongValue() {
        return this.byteBuffer.getLong(this.position + 0);
    }

    public static int createLongStruct(FlatBufferBuilder builder, long value) {
        builder.prep(8, 8);
        builder.putLong(value);
        return builder.offset();
    }
}
