// Stand-in for the PDF SDK's flatbuffers table base (not served under these names): called members only.
// The generated tables reach their buffer under two sets of names (buffer/bufferPosition and
// byteBuffer/position); an instance is positioned through one set, and the shared readers use
// whichever buffer was set.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class FlatTable {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    protected ByteBuffer byteBuffer;
    protected int position;
    protected ByteBuffer buffer;
    protected int bufferPosition;

    private ByteBuffer bb() {
        return buffer != null ? buffer : byteBuffer;
    }

    private int pos() {
        return buffer != null ? bufferPosition : position;
    }

    /** Offset of a field from the table start, read from the vtable; 0 when the field is absent. */
    protected int fieldOffset(int vtableOffset) {
        ByteBuffer bb = bb();
        int vtable = pos() - bb.getInt(pos());
        return vtableOffset < bb.getShort(vtable) ? bb.getShort(vtable + vtableOffset) : 0;
    }

    /** Follows the 4-byte offset stored at an absolute position. */
    protected int indirect(int offset) {
        return offset + bb().getInt(offset);
    }

    /** The string whose offset is stored at an absolute position. */
    protected String readString(int offset) {
        ByteBuffer bb = bb();
        offset += bb.getInt(offset);
        int length = bb.getInt(offset);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = bb.get(offset + 4 + i);
        }
        return new String(bytes, UTF_8);
    }

    /** Absolute position of the first element of the vector stored in a field. */
    protected int vectorStart(int fieldOffset) {
        fieldOffset += pos();
        return fieldOffset + bb().getInt(fieldOffset) + 4;
    }

    /** Element count of the vector stored in a field. */
    protected int vectorLength(int fieldOffset) {
        fieldOffset += pos();
        fieldOffset += bb().getInt(fieldOffset);
        return bb().getInt(fieldOffset);
    }

    /** Positions a union member table on the table that a field refers to. */
    protected FlatTable union(FlatTable table, int fieldOffset) {
        fieldOffset += pos();
        int start = fieldOffset + bb().getInt(fieldOffset);
        table.position = start;
        table.bufferPosition = start;
        table.byteBuffer = bb();
        table.buffer = bb();
        return table;
    }
}
