/*
 * Reads two inline floats from a byte buffer, x at the position and y four bytes after; reset
 * repoints and returns this instance.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class Point2F extends FlatStruct {

    public final Point2F reset(int position, ByteBuffer byteBuffer) {
        this.position = position;
        this.byteBuffer = byteBuffer;
        return this;
    }

    public final float getX() {
        return this.byteBuffer.getFloat(this.position + 0);
    }

    public final float getY() {
        return this.byteBuffer.getFloat(this.position + 4);
    }

}
