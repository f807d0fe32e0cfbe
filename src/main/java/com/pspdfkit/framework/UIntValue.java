/*
 * Reads a four-byte value as unsigned: masking widens a stored -1 to 4294967295 instead of -1L.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class UIntValue extends FlatStruct {

    public final UIntValue reset(int position, ByteBuffer byteBuffer) {
        this.position = position;
        this.byteBuffer = byteBuffer;
        return this;
    }

    public final long getUint32Value() {
        return 4294967295L & (long)this.byteBuffer.getInt(this.position + 0);
    }
}
