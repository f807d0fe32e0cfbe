package com.pspdfkit.framework;

public final class FbsGoToRemoteAction extends FlatTable {

    public final String getName() { int offset = fieldOffset(4); return offset != 0 ? readString(offset + bufferPosition) : null; }

    public final long getPageIndex() { int offset = fieldOffset(6); return offset != 0 ? buffer.getLong(offset + bufferPosition) : 0; }

    /**
     * Field 0 is the name and field 1 the page index. They are read at vtable offsets 4 and 6.
     */
    public static int createNamePageIndex(FlatBufferBuilder builder, int nameOffset, long pageIndex) { builder.startObject(2); builder.addLong(1, pageIndex); builder.addOffset(0, nameOffset); return builder.endObject(); }

}
