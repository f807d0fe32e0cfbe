/*
 * FlatBuffers table with a name string and a short value. createShortName writes them as fields 0
 * and 1, which the getters read at vtable offsets 4 and 6, defaulting to null and 0.
 */
package com.pspdfkit.framework;

public final class FbsNamedAction extends FlatTable {

    public final String getName() { int offset = fieldOffset(4); return offset != 0 ? readString(offset + bufferPosition) : null; }

    public final short getShortValue() { int offset = fieldOffset(6); return offset != 0 ? buffer.getShort(offset + bufferPosition) : 0; }

    public static int createShortName(FlatBufferBuilder builder, int nameOffset, short shortName) { builder.startObject(2); builder.addOffset(0, nameOffset); builder.addShort(1, shortName); return builder.endObject(); }

}
