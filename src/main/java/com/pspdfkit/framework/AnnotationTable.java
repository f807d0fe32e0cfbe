/*
 * Reads a FlatBuffers annotation table from a ByteBuffer. getRootAsAnnotation finds the root
 * table, and each getter looks up its field's vtable slot, returning null, false or 0 when the
 * field is absent. Child entries are AnnotationTable instances on the same buffer, so the tree can
 * be walked with getChildCount and getChild.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AnnotationTable extends FlatTable {

    /**
     * Sets little-endian order on the caller's own buffer, then adds the root offset stored at the
     * current position to that position. For example, position 16 holding 40 puts the table at 56.
     */
    public static AnnotationTable getRootAsAnnotation(ByteBuffer byteBuffer) { AnnotationTable annotationTable = new AnnotationTable(); byteBuffer.order(ByteOrder.LITTLE_ENDIAN); return annotationTable.init(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer); }

    private AnnotationTable init(int i, ByteBuffer byteBuffer) { bufferPosition = i; this.buffer = byteBuffer; return this; }

    public final String getContents() { int offset = fieldOffset(8); return offset != 0 ? readString(offset + bufferPosition) : null; }

    /**
     * The children vector holds 4-byte relative offsets, so entry j is read at vectorStart + j * 4
     * and followed by indirect. j should be below getChildCount().
     */
    public final AnnotationTable getChild(int j) { int offset = fieldOffset(10); return offset != 0 ? new AnnotationTable().init(indirect(vectorStart(offset) + j * 4), buffer) : null; }

    public final int getChildCount() { int offset = fieldOffset(10); return offset != 0 ? vectorLength(offset) : 0; }

    public final UIntValue getBounds() { UIntValue value = new UIntValue(); int offset = fieldOffset(12); return offset != 0 ? value.reset(offset + bufferPosition, buffer) : null; }

    public final boolean isHidden() { int offset = fieldOffset(14); return offset != 0 && buffer.get(offset + bufferPosition) != 0; }

    public final boolean isLocked() { int offset = fieldOffset(16); return offset != 0 && buffer.get(offset + bufferPosition) != 0; }

    public final NestedTable getStyle() { NestedTable nestedTable = new NestedTable(); int offset = fieldOffset(18); return offset != 0 ? nestedTable.reset(indirect(offset + bufferPosition), buffer) : null; }

    public final boolean isReadOnly() { int offset = fieldOffset(20); return offset != 0 && buffer.get(offset + bufferPosition) != 0; }

}
