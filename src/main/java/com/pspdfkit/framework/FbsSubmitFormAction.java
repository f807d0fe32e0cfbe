/*
 * FlatBuffers table with a name string, a vector of NameTable items and a long flags field, read
 * as null, a count of 0 and 0 when absent.
 */
package com.pspdfkit.framework;

public final class FbsSubmitFormAction extends FlatTable {

    public final String getName() { int offset = fieldOffset(4); return offset != 0 ? readString(offset + bufferPosition) : null; }

    /**
     * Entry j is a 4-byte offset at vectorStart + j * 4 that indirect follows. j should be below
     * getCount().
     */
    public final NameTable getItem(int j) { int offset = fieldOffset(6); return offset != 0 ? (new NameTable()).reset(indirect(vectorStart(offset) + j * 4), buffer) : null; }

    public final int getCount() { int offset = fieldOffset(6); return offset != 0 ? vectorLength(offset) : 0; }

    public final long getFlags() { int offset = fieldOffset(8); return offset != 0 ? buffer.getLong(offset + bufferPosition) : 0; }

}
