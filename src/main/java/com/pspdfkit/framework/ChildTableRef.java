/*
 * Reads and writes a 16-byte rectangle struct of four floats: left, top, right and bottom at byte
 * offsets 0, 4, 8 and 12.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class ChildTableRef extends FlatStruct {

    public final ChildTableRef init(int i, ByteBuffer byteBuffer) { position = i; this.byteBuffer = byteBuffer; return this; }

    public final float getLeft() { return byteBuffer.getFloat(position + 0); }

    public final float getTop() { return byteBuffer.getFloat(position + 4); }

    public final float getRight() { return byteBuffer.getFloat(position + 8); }

    public final float getBottom() { return byteBuffer.getFloat(position + 12); }

    /**
     * The builder writes back to front, so the floats are put in reverse order to make left land
     * first. prep keeps 4-byte alignment for the 16 bytes that follow.
     */
    public static int createRect(FlatBufferBuilder builder, float left, float top, float right, float bottom) { builder.prep(4, 16); builder.putFloat(bottom); builder.putFloat(right); builder.putFloat(top); builder.putFloat(left); return builder.offset(); }

}
