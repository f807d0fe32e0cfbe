/*
 * Reads a point struct of two floats, x at byte 0 and y at byte 4, from the position in a
 * ByteBuffer that init sets.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class StructRef extends FlatStruct {

    public final void init(int position, ByteBuffer byteBuffer) { this.position = position; this.byteBuffer = byteBuffer; }

    public final float getX() { return byteBuffer.getFloat(position + 0); }

    public final float getY() { return byteBuffer.getFloat(position + 4); }

}
