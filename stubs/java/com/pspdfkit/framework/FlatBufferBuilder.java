// Adapter over the served flatbuffers-java builder under the names the PDF SDK's generated tables call:
// startObject/endObject, two-argument field adders and the short overloads a/b/c/d.
package com.pspdfkit.framework;

public class FlatBufferBuilder extends com.google.flatbuffers.FlatBufferBuilder {

    /** When set, fields equal to their default are written too. */
    public boolean forceDefaults;

    public FlatBufferBuilder() {
        super();
    }

    public FlatBufferBuilder(int initialSize) {
        super(initialSize);
    }

    public void startObject(int fieldCount) {
        startTable(fieldCount);
    }

    public int endObject() {
        return endTable();
    }

    /**
     * This forceDefaults is a separate field from the library's forceDefaults(boolean). The
     * two-argument adders read only this field, and the library's three-argument adders read only
     * the library's setting.
     */
    public void addBoolean(int field, boolean value) {
        if (forceDefaults || value) { addBoolean(value); slot(field); }
    }

    public void addByte(int field, byte value) {
        if (forceDefaults || value != 0) { addByte(value); slot(field); }
    }

    public void addShort(int field, short value) {
        if (forceDefaults || value != 0) { addShort(value); slot(field); }
    }

    public void addInt(int field, int value) {
        if (forceDefaults || value != 0) { addInt(value); slot(field); }
    }

    public void addLong(int field, long value) {
        if (forceDefaults || value != 0L) { addLong(value); slot(field); }
    }

    public void addFloat(int field, float value) {
        if (forceDefaults || value != 0f) { addFloat(value); slot(field); }
    }

    public void addOffset(int field, int offset) {
        if (offset != 0) { addOffset(offset); slot(field); }
    }

    /** A struct written just before, stored inline in a field. */
    public void addStruct(int field, int offset) {
        if (offset != 0) { Nested(offset); slot(field); }
    }

    // Short overloads.

    public int a() { return offset(); }
    public void a(int minAlign, int size) { prep(minAlign, size); }
    public void a(int value) { putInt(value); }
    public void a(float value) { putFloat(value); }
    public int a(String value) { return createString(value); }
    public void a(int field, boolean value) { addBoolean(field, value); }
    public void a(int field, byte value) { addByte(field, value); }
    public void a(int field, short value) { addShort(field, value); }
    public void a(int field, long value) { addLong(field, value); }
    public void a(int field, float value) { addFloat(field, value); }
    public int b() { return endVector(); }
    public void b(int field, int value) { addInt(field, value); }
    public void c(int field, int offset) { addOffset(field, offset); }
    public void d(int field, int offset) { addStruct(field, offset); }
}
