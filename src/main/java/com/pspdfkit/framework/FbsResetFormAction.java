/*
 * FlatBuffers table with a vector of NameTable form fields and an unsigned 32-bit value.
 */
package com.pspdfkit.framework;

public final class FbsResetFormAction extends FlatTable {

    public final NameTable getFormField(int j) { int offset = fieldOffset(4); return offset != 0 ? (new NameTable()).reset(indirect(vectorStart(offset) + j * 4), buffer) : null; }

    public final int getFormFieldCount() { int offset = fieldOffset(4); return offset != 0 ? vectorLength(offset) : 0; }

    /**
     * Masking with 0xFFFFFFFFL widens the int without sign extension, so a stored -1 comes back as
     * 4294967295.
     */
    public final long getUnsignedValue() { int offset = fieldOffset(6); return offset != 0 ? buffer.getInt(offset + bufferPosition) & 0xFFFFFFFFL : 0; }

}
