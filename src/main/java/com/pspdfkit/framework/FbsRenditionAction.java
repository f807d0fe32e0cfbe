/*
 * FlatBuffers table with an int id, a nested NameTable and a label string, each read as 0 or null
 * when absent.
 */
package com.pspdfkit.framework;

public final class FbsRenditionAction extends FlatTable {

    public final int getId() { int offset = fieldOffset(4); return offset != 0 ? buffer.getInt(offset + bufferPosition) : 0; }

    /**
     * The nested table is stored by offset, so indirect follows it to the table start before the
     * NameTable is placed there.
     */
    public final NameTable getBoundsRect() { int offset = fieldOffset(6); return offset != 0 ? (new NameTable()).reset(indirect(offset + bufferPosition), buffer) : null; }

    public final String getLabel() { int offset = fieldOffset(8); return offset != 0 ? readString(offset + bufferPosition) : null; }

}
