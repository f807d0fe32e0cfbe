/*
 * FlatBuffers table with a flag, a name string and a long page index, read as false, null and 0
 * when absent.
 */
package com.pspdfkit.framework;

public final class FbsGoToEmbeddedAction extends FlatTable {

    public final boolean isEnabled() { int offset = fieldOffset(4); return offset != 0 && buffer.get(offset + bufferPosition) != 0; }

    public final String getName() { int offset = fieldOffset(6); return offset != 0 ? readString(offset + bufferPosition) : null; }

    public final long getPageIndex() { int offset = fieldOffset(8); return offset != 0 ? buffer.getLong(offset + bufferPosition) : 0; }

    /**
     * pageIndex goes in as field 2 (read at offset 8), the name as field 1 (offset 6) and the flag
     * as field 0 (offset 4). nameOffset must be a string already built in this builder.
     */
    public static int createFlagNamePageIndex(FlatBufferBuilder builder, boolean isEnabled, int nameOffset, long pageIndex) { builder.startObject(4); builder.addLong(2, pageIndex); builder.addOffset(1, nameOffset); builder.addByte(3, (byte)0); builder.addBoolean(0, isEnabled); return builder.endObject(); }

}
