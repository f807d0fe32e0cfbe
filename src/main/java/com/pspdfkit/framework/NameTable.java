/*
 * Reads a record holding a string field and two int fields from a byte buffer; reset repoints one
 * instance and returns it for chaining. Each getter yields null or 0 when fieldOffset returns 0.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class NameTable extends FlatTable {

    public final NameTable reset(int position, ByteBuffer byteBuffer) {
        this.position = position;
        this.byteBuffer = byteBuffer;
        return this;
    }

    public final String getNameSlot4() {
        int offset = this.fieldOffset(4);
        return offset != 0?this.readString(offset + this.position):null;
    }

    public final int getIntSlot6() {
        int offset = this.fieldOffset(6);
        return offset != 0?this.byteBuffer.getInt(offset + this.position):0;
    }

    public final int getIntSlot8() {
        int offset = this.fieldOffset(8);
        return offset != 0?this.byteBuffer.getInt(offset + this.position):0;
    }
}
