/*
 * FlatBuffers table with one long. createLongValue writes it as field 0, which getValue reads at
 * vtable offset 4, or 0 if absent.
 */
package com.pspdfkit.framework;

public final class FbsGoToAction extends FlatTable {

    public final long getValue() { int offset = fieldOffset(4); return offset != 0 ? buffer.getLong(offset + bufferPosition) : 0; }

    public static int createLongValue(FlatBufferBuilder builder, long longValue) { builder.startObject(1); builder.addLong(0, longValue); return builder.endObject(); }

}
