/*
 * FlatBuffers table with a vector of NameTable targets and a flag that isClosed reads as true when
 * the field is absent.
 */
package com.pspdfkit.framework;

public final class FbsHideAction extends FlatTable {

    /**
     * Entry j is a 4-byte offset followed by indirect, and j should be below getTargetCount().
     */
    public final NameTable getTarget(int j) { int offset = fieldOffset(4); return offset != 0 ? (new NameTable()).reset(indirect(vectorStart(offset) + j * 4), buffer) : null; }

    public final int getTargetCount() { int offset = fieldOffset(4); return offset != 0 ? vectorLength(offset) : 0; }

    public final boolean isClosed() { int offset = fieldOffset(6); return offset == 0 || buffer.get(offset + bufferPosition) != 0; }

}
