/*
 * FlatBuffers table with one string field. createNameIndex stores the given string offset as field
 * 0, which getName reads back, or null if absent.
 */
package com.pspdfkit.framework;

public final class FbsLaunchAction extends FlatTable {

    public final String getName() { int offset = fieldOffset(4); return offset != 0 ? readString(offset + bufferPosition) : null; }

    public static int createNameIndex(FlatBufferBuilder builder, int nameOffset) { builder.startObject(1); builder.addOffset(0, nameOffset); return builder.endObject(); }

}
