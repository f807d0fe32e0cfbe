package com.pspdfkit.framework;

public final class FbsGoToRemoteAction extends FlatTable {

    public final String getName() { int offset = fieldOffset(4); return offset != 0 ? readString(offset + bufferPosition) : null; }

    public final long getTimestamp() { int offset = fieldOffset(6); return offset != 0 ? buffer.getLong(offset + bufferPosition) : 0; }

    /**
     * Field 0 is the name and field 1 the timestamp. They are read at vtable offsets 4 and 6.
     */
    public static int createNameTimestamp(FlatBufferBuilder builder, int nameOffset, long timestamp) { builder.startObject(2); builder.addLong(1, timestamp); builder.addOffset(0, nameOffset); return builder.endObject(); }

}
