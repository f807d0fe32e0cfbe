// Adapter over the served flatbuffers-java builder under the names the PDF SDK's generated tables call:
// startObject/endObject and two-argument field adders.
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

    /**
     * A zero offset is never written, even with forceDefaults; the library's addOffset(field,
     * offset, default) writes it when its own force_defaults flag is set.
     */
    public void addOffset(int field, int offset) {
        if (offset != 0) { addOffset(offset); slot(field); }
    }

    /** A struct written just before, stored inline in a field. */
    public void addStruct(int field, int offset) {
        if (offset != 0) { Nested(offset); slot(field); }
    }
}
