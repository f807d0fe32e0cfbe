/*
 * Reads one large root record from a byte buffer and builds one with FlatBufferBuilder.
 * fromByteBuffer finds the record's start; every getter then asks fieldOffset for its field and
 * returns a default, 0, 0L, 0.0F, false or null, when that answer is 0, so a stored zero and a
 * missing field look the same. Getters that take an object fill and return it, allowing reuse,
 * while getTableSlot24 and getStructSlot38 allocate on each call. Building runs startObject, the
 * add methods and endObject, with vectors and structs prepared through the create methods or other
 * classes and passed as ints.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RootTable extends FlatTable {

    /**
     * Sets the caller's buffer to little-endian, a change that stays on that buffer, then reads
     * the int at its current position and adds the position to it. With position 8 and a stored
     * 16, the record starts at 24. Only absolute gets are used, so the buffer's position is left
     * where it was.
     */
    public static RootTable fromByteBuffer(ByteBuffer byteBuffer) {
        RootTable table = new RootTable();
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        table.position = byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position();
        table.byteBuffer = byteBuffer;
        return table;
    }

    /**
     * Shorts, ints, longs and floats sit at the field's own position and are read there directly.
     */
    public final short getShortSlot4() {
        int offset = this.fieldOffset(4);
        return offset != 0?this.byteBuffer.getShort(offset + this.position):0;
    }

    public final int getIntSlot6() {
        int offset = this.fieldOffset(6);
        return offset != 0?this.byteBuffer.getInt(offset + this.position):0;
    }

    public final int getIntSlot8() {
        int offset = this.fieldOffset(8);
        return offset != 0?this.byteBuffer.getInt(offset + this.position):0;
    }

    public final long getLongSlot10() {
        int offset = this.fieldOffset(10);
        return offset != 0?this.byteBuffer.getLong(offset + this.position):0L;
    }

    /**
     * Strings are read by readString from the field's position; a missing field gives null rather
     * than an empty string.
     */
    public final String getStringSlot12() {
        int offset = this.fieldOffset(12);
        return offset != 0?this.readString(offset + this.position):null;
    }

    /**
     * Fills the passed object at the field's own position with no indirect step, so the child lies
     * inside this record; on a zero offset the argument is left untouched and null comes back.
     */
    public final ChildTableRef getTableSlot14(ChildTableRef childTableRef) {
        int offset = this.fieldOffset(14);
        return offset != 0?childTableRef.init(offset + this.position, this.byteBuffer):null;
    }

    /**
     * Same as getTableSlot14, for the field at 16.
     */
    public final ChildTableRef getTableSlot16(ChildTableRef childTableRef) {
        int offset = this.fieldOffset(16);
        return offset != 0?childTableRef.init(offset + this.position, this.byteBuffer):null;
    }

    /**
     * Items are 16 bytes apart and used in place: index 2 starts at vectorStart + 32. The index is
     * not checked, so keep it below getVectorLengthSlot18().
     */
    public final ChildTableRef getTableVectorItemSlot18(ChildTableRef childTableRef, int index) {
        int offset = this.fieldOffset(18);
        return offset != 0?childTableRef.init(this.vectorStart(offset) + index * 16, this.byteBuffer):null;
    }

    /**
     * Returns 0 both for an empty vector and for a missing one.
     */
    public final int getVectorLengthSlot18() {
        int offset = this.fieldOffset(18);
        return offset != 0?this.vectorLength(offset):0;
    }

    /**
     * Items are 8 bytes apart and used in place, so index 3 starts at vectorStart + 24; the
     * argument is dropped and null returned when the field is missing.
     */
    public final StructRef getStructVectorItemSlot20(StructRef structRef, int index) {
        int offset = this.fieldOffset(20);
        if (offset != 0) {
            structRef.init(this.vectorStart(offset) + index * 8, this.byteBuffer);
        } else {
            structRef = null;
        }
        return structRef;
    }

    public final int getVectorLengthSlot20() {
        int offset = this.fieldOffset(20);
        return offset != 0?this.vectorLength(offset):0;
    }

    /**
     * Entries are 4 bytes apart and each passes through indirect before init, so the vector holds
     * references to records stored elsewhere; index 3 reads the entry at vectorStart + 12.
     */
    public final TableVectorItem getTableVectorItemSlot22(TableVectorItem item, int index) {
        int offset = this.fieldOffset(22);
        if (offset != 0) {
            item.init(this.indirect(this.vectorStart(offset) + index * 4), this.byteBuffer);
        } else {
            item = null;
        }
        return item;
    }

    public final int getVectorLengthSlot22() {
        int offset = this.fieldOffset(22);
        return offset != 0?this.vectorLength(offset):0;
    }

    /**
     * Unlike slots 14 and 16, this field is followed through indirect, and a new NestedTable is
     * made on every call.
     */
    public final NestedTable getTableSlot24() {
        NestedTable table = new NestedTable();
        int offset = this.fieldOffset(24);
        return offset != 0?table.reset(this.indirect(offset + this.position), this.byteBuffer):null;
    }

    public final String getStringSlot28() {
        int offset = this.fieldOffset(28);
        return offset != 0?this.readString(offset + this.position):null;
    }

    /**
     * The UIntValue is pointed at the field's own position, so the number is read in place when
     * getUint32Value is called; slots 32 and 34 work the same.
     */
    public final UIntValue getStructSlot30(UIntValue uIntValue) {
        int offset = this.fieldOffset(30);
        return offset != 0?uIntValue.reset(offset + this.position, this.byteBuffer):null;
    }

    public final UIntValue getStructSlot32(UIntValue uIntValue) {
        int offset = this.fieldOffset(32);
        return offset != 0?uIntValue.reset(offset + this.position, this.byteBuffer):null;
    }

    public final UIntValue getStructSlot34(UIntValue uIntValue) {
        int offset = this.fieldOffset(34);
        return offset != 0?uIntValue.reset(offset + this.position, this.byteBuffer):null;
    }

    /**
     * Same field kind as slot 30, but allocates a fresh UIntValue instead of taking one to reuse.
     */
    public final UIntValue getStructSlot38() {
        UIntValue uIntValue = new UIntValue();
        int offset = this.fieldOffset(38);
        return offset != 0?uIntValue.reset(offset + this.position, this.byteBuffer):null;
    }

    public final float getFloatSlot40() {
        int offset = this.fieldOffset(40);
        return offset != 0?this.byteBuffer.getFloat(offset + this.position):0.0F;
    }

    /**
     * Reuses the caller's FloatStruct; its reset returns nothing, hence the explicit branch
     * instead of a conditional expression.
     */
    public final FloatStruct getStructSlot42(FloatStruct floatStruct) {
        int offset = this.fieldOffset(42);
        if (offset != 0) {
            floatStruct.reset(offset + this.position, this.byteBuffer);
        } else {
            floatStruct = null;
        }
        return floatStruct;
    }

    public final short getShortSlot44() {
        int offset = this.fieldOffset(44);
        return offset != 0?this.byteBuffer.getShort(offset + this.position):0;
    }

    /**
     * Ints are 4 bytes apart, so index 2 is read at vectorStart + 8; the index is not checked, and
     * a missing vector also gives 0, so check getVectorLengthSlot46() first.
     */
    public final int getIntVectorItem46(int index) {
        int offset = this.fieldOffset(46);
        return offset != 0?this.byteBuffer.getInt(this.vectorStart(offset) + index * 4):0;
    }

    public final int getVectorLengthSlot46() {
        int offset = this.fieldOffset(46);
        return offset != 0?this.vectorLength(offset):0;
    }

    public final short getShortSlot48() {
        int offset = this.fieldOffset(48);
        return offset != 0?this.byteBuffer.getShort(offset + this.position):0;
    }

    public final String getStringSlot58() {
        int offset = this.fieldOffset(58);
        return offset != 0?this.readString(offset + this.position):null;
    }

    public final float getFloatSlot60() {
        int offset = this.fieldOffset(60);
        return offset != 0?this.byteBuffer.getFloat(offset + this.position):0.0F;
    }

    /**
     * Shorts are 2 bytes apart: index 5 is read at vectorStart + 10.
     */
    public final short getShortVectorItemSlot72(int index) {
        int offset = this.fieldOffset(72);
        return offset != 0?this.byteBuffer.getShort(this.vectorStart(offset) + index * 2):0;
    }

    public final int getVectorLengthSlot72() {
        int offset = this.fieldOffset(72);
        return offset != 0?this.vectorLength(offset):0;
    }

    public final String getStringSlot82() {
        int offset = this.fieldOffset(82);
        return offset != 0?this.readString(offset + this.position):null;
    }

    public final String getStringSlot84() {
        int offset = this.fieldOffset(84);
        return offset != 0?this.readString(offset + this.position):null;
    }

    public final String getStringSlot86() {
        int offset = this.fieldOffset(86);
        return offset != 0?this.readString(offset + this.position):null;
    }

    public final String getStringSlot88() {
        int offset = this.fieldOffset(88);
        return offset != 0?this.readString(offset + this.position):null;
    }

    public final String getStringSlot90() {
        int offset = this.fieldOffset(90);
        return offset != 0?this.readString(offset + this.position):null;
    }

    public final String getStringSlot92() {
        int offset = this.fieldOffset(92);
        return offset != 0?this.readString(offset + this.position):null;
    }

    /**
     * Reuses the caller's ULongValue, pointed at the field's own position; slot 96 works the same.
     */
    public final ULongValue getStructSlot94(ULongValue value) {
        int offset = this.fieldOffset(94);
        return offset != 0?value.reset(offset + this.position, this.byteBuffer):null;
    }

    public final ULongValue getStructSlot96(ULongValue value) {
        int offset = this.fieldOffset(96);
        return offset != 0?value.reset(offset + this.position, this.byteBuffer):null;
    }

    public final long getLongSlot98() {
        int offset = this.fieldOffset(98);
        return offset != 0?this.byteBuffer.getLong(offset + this.position):0L;
    }

    public final String getStringSlot100() {
        int offset = this.fieldOffset(100);
        return offset != 0?this.readString(offset + this.position):null;
    }

    /**
     * Any nonzero byte reads as true; a missing field reads as false.
     */
    public final boolean getBoolSlot104() {
        int offset = this.fieldOffset(104);
        return offset != 0 && this.byteBuffer.get(offset + this.position) != 0;
    }

    /**
     * Returns the raw byte, so stored values above 127 come back negative.
     */
    public final byte getByteSlot106() {
        int offset = this.fieldOffset(106);
        return offset != 0?this.byteBuffer.get(offset + this.position):0;
    }

    public final boolean getBoolSlot108() {
        int offset = this.fieldOffset(108);
        return offset != 0 && this.byteBuffer.get(offset + this.position) != 0;
    }

    public final String getStringSlot118() {
        int offset = this.fieldOffset(118);
        return offset != 0?this.readString(offset + this.position):null;
    }

    public final String getStringSlot120() {
        int offset = this.fieldOffset(120);
        return offset != 0?this.readString(offset + this.position):null;
    }

    public final int getIntSlot122() {
        int offset = this.fieldOffset(122);
        return offset != 0?this.byteBuffer.getInt(offset + this.position):0;
    }

    public final int getIntSlot124() {
        int offset = this.fieldOffset(124);
        return offset != 0?this.byteBuffer.getInt(offset + this.position):0;
    }

    public final String getStringSlot128() {
        int offset = this.fieldOffset(128);
        return offset != 0?this.readString(offset + this.position):null;
    }

    public final int getIntSlot130() {
        int offset = this.fieldOffset(130);
        return offset != 0?this.byteBuffer.getInt(offset + this.position):0;
    }

    public final short getShortSlot132() {
        int offset = this.fieldOffset(132);
        return offset != 0?this.byteBuffer.getShort(offset + this.position):0;
    }

    /**
     * Reserves 66 field slots; the add methods below use indices from 2 up to 64.
     */
    public static void startObject(FlatBufferBuilder builder) {
        builder.startObject(66);
    }

    /**
     * addInt stores the int itself, as addIntSlot63 does; the addOffset and addStruct methods
     * instead take ints produced by the builder, such as endVector or ULongValue.createLongStruct
     * results.
     */
    public static void addIntSlot2(FlatBufferBuilder builder, int value) {
        builder.addInt(2, value);
    }

    public static void addIntSlot4(FlatBufferBuilder builder, int value) {
        builder.addOffset(4, value);
    }

    public static void addIntSlot5(FlatBufferBuilder builder, int value) {
        builder.addStruct(5, value);
    }

    public static void addIntSlot6(FlatBufferBuilder builder, int value) {
        builder.addStruct(6, value);
    }

    public static void addIntSlot7(FlatBufferBuilder builder, int value) {
        builder.addOffset(7, value);
    }

    /**
     * Begins a vector of value elements, each 16 bytes with 4-byte alignment, the same spacing
     * getTableVectorItemSlot18 reads; elements are then pushed and endVector called, as the create
     * methods do. It only starts the vector, so the result of endVector still has to be passed to
     * a field method.
     */
    public static void addAlignedIntSlot16(FlatBufferBuilder builder, int value) {
        builder.startVector(16, value, 4);
    }

    public static void addIntSlot8(FlatBufferBuilder builder, int value) {
        builder.addOffset(8, value);
    }

    /**
     * Same, with 8-byte elements, matching the spacing getStructVectorItemSlot20 reads.
     */
    public static void addAlignedIntSlot8(FlatBufferBuilder builder, int value) {
        builder.startVector(8, value, 4);
    }

    public static void addIntSlot9(FlatBufferBuilder builder, int value) {
        builder.addOffset(9, value);
    }

    /**
     * Pushes the elements from last to first through addOffset and returns endVector's result for
     * a field method; an empty array gives a vector with no elements.
     */
    public static int createOffsetVector(FlatBufferBuilder builder, int[] value) {
        builder.startVector(4, value.length, 4);

        for(int i = value.length - 1; i >= 0; --i) {
            builder.addOffset(value[i]);
        }

        return builder.endVector();
    }

    public static void addIntSlot10(FlatBufferBuilder builder, int value) {
        builder.addOffset(10, value);
    }

    public static void addIntSlot12(FlatBufferBuilder builder, int value) {
        builder.addOffset(12, value);
    }

    public static void addIntSlot13(FlatBufferBuilder builder, int value) {
        builder.addStruct(13, value);
    }

    public static void addIntSlot14(FlatBufferBuilder builder, int value) {
        builder.addStruct(14, value);
    }

    public static void addIntSlot15(FlatBufferBuilder builder, int value) {
        builder.addStruct(15, value);
    }

    public static void addIntSlot17(FlatBufferBuilder builder, int value) {
        builder.addStruct(17, value);
    }

    public static void addFloatSlot18(FlatBufferBuilder builder, float value) {
        builder.addFloat(18, value);
    }

    public static void addIntSlot19(FlatBufferBuilder builder, int value) {
        builder.addStruct(19, value);
    }

    public static void addShortSlot20(FlatBufferBuilder builder, short value) {
        builder.addShort(20, value);
    }

    public static void addIntSlot21(FlatBufferBuilder builder, int value) {
        builder.addOffset(21, value);
    }

    /**
     * Same loop, but addInt stores each int as a plain value, spaced 4 bytes apart like the items
     * getIntVectorItem46 reads.
     */
    public static int createIntVector(FlatBufferBuilder builder, int[] value) {
        builder.startVector(4, value.length, 4);

        for(int i = value.length - 1; i >= 0; --i) {
            builder.addInt(value[i]);
        }

        return builder.endVector();
    }

    public static void addShortSlot22(FlatBufferBuilder builder, short value) {
        builder.addShort(22, value);
    }

    public static void addIntSlot27(FlatBufferBuilder builder, int value) {
        builder.addOffset(27, value);
    }

    public static void addFloatSlot28(FlatBufferBuilder builder, float value) {
        builder.addFloat(28, value);
    }

    public static void addIntSlot34(FlatBufferBuilder builder, int value) {
        builder.addOffset(34, value);
    }

    /**
     * Uses 2-byte elements and 2-byte alignment, matching the spacing getShortVectorItemSlot72
     * reads.
     */
    public static int createShortVector(FlatBufferBuilder builder, short[] value) {
        builder.startVector(2, value.length, 2);

        for(int i = value.length - 1; i >= 0; --i) {
            builder.addShort(value[i]);
        }

        return builder.endVector();
    }

    public static void addIntSlot39(FlatBufferBuilder builder, int value) {
        builder.addOffset(39, value);
    }

    public static void addIntSlot40(FlatBufferBuilder builder, int value) {
        builder.addOffset(40, value);
    }

    public static void addIntSlot41(FlatBufferBuilder builder, int value) {
        builder.addOffset(41, value);
    }

    public static void addIntSlot42(FlatBufferBuilder builder, int value) {
        builder.addOffset(42, value);
    }

    public static void addIntSlot43(FlatBufferBuilder builder, int value) {
        builder.addOffset(43, value);
    }

    public static void addIntSlot44(FlatBufferBuilder builder, int value) {
        builder.addOffset(44, value);
    }

    public static void addIntSlot45(FlatBufferBuilder builder, int value) {
        builder.addStruct(45, value);
    }

    public static void addIntSlot46(FlatBufferBuilder builder, int value) {
        builder.addStruct(46, value);
    }

    /**
     * addLong writes the eight-byte value directly into the record, unlike slots 45 and 46, which
     * take a struct written separately.
     */
    public static void addLongSlot47(FlatBufferBuilder builder, long value) {
        builder.addLong(47, value);
    }

    public static void addIntSlot48(FlatBufferBuilder builder, int value) {
        builder.addOffset(48, value);
    }

    public static void addBoolSlot50(FlatBufferBuilder builder, boolean value) {
        builder.addBoolean(50, value);
    }

    public static void addByteSlot51(FlatBufferBuilder builder, byte value) {
        builder.addByte(51, value);
    }

    public static void addBoolSlot52(FlatBufferBuilder builder, boolean value) {
        builder.addBoolean(52, value);
    }

    public static void addIntSlot62(FlatBufferBuilder builder, int value) {
        builder.addOffset(62, value);
    }

    public static void addIntSlot63(FlatBufferBuilder builder, int value) {
        builder.addInt(63, value);
    }

    public static void addShortSlot64(FlatBufferBuilder builder, short value) {
        builder.addShort(64, value);
    }

    /**
     * Closes the record begun by startObject and returns the builder's int result.
     */
    public static int endObject(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
