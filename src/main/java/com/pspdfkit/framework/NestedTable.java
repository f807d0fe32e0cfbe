/*
 * Reads and writes a record that can hold a short, a reference filled through union, and a vector
 * of further records of the same kind, so records can nest into a tree. Getters return 0 or null
 * when fieldOffset yields 0, and the static methods build one record between startObject and
 * endObject.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class NestedTable extends FlatTable {
    public final NestedTable reset(int position, ByteBuffer byteBuffer) {
        this.position = position;
        this.byteBuffer = byteBuffer;
        return this;
    }

    public final short getShortSlot4() {
        int offset = this.fieldOffset(4);
        return offset != 0?this.byteBuffer.getShort(offset + this.position):0;
    }

    /**
     * Hands the caller's table to union together with the field's offset; null comes back when the
     * field at 10 is missing.
     */
    public final FlatTable getChildTable(FlatTable childTable) {
        int offset = this.fieldOffset(10);
        return offset != 0?this.union(childTable, offset):null;
    }

    /**
     * Allocates a new NestedTable on every call; entries are 4 bytes apart and each passes through
     * indirect, so index 2 reads the entry at vectorStart + 8. The index is not checked, so keep
     * it below getVectorLength().
     */
    public final NestedTable getChildTableItem(int index) {
        NestedTable struct = new NestedTable();
        int offset = this.fieldOffset(12);
        return offset != 0?struct.reset(this.indirect(this.vectorStart(offset) + index * 4), this.byteBuffer):null;
    }

    public final int getVectorLength() {
        int offset = this.fieldOffset(12);
        return offset != 0?this.vectorLength(offset):0;
    }

    /**
     * Reserves five field slots; the add methods below use indices 0, 2, 3 and 4.
     */
    public static void startObject(FlatBufferBuilder builder) {
        builder.startObject(5);
    }

    public static void addShortSlot0(FlatBufferBuilder builder, short value) {
        builder.addShort(0, value);
    }

    public static void addByteSlot2(FlatBufferBuilder builder, byte value) {
        builder.addByte(2, value);
    }

    public static void addIntSlot3(FlatBufferBuilder builder, int value) {
        builder.addOffset(3, value);
    }

    public static void addIntSlot4(FlatBufferBuilder builder, int value) {
        builder.addOffset(4, value);
    }

    public static int createIntVector(FlatBufferBuilder builder, int[] value) {
        builder.startVector(4, value.length, 4);

        for(int i = value.length - 1; i >= 0; --i) {
            builder.addOffset(value[i]);
        }

        return builder.endVector();
    }

    public static int endObject(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
