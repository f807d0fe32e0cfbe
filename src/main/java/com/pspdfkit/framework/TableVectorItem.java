/*
 * FlatBuffers table holding one vector of 12-byte point structs, read through a caller-supplied
 * Point2F holder, plus static builder helpers.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class TableVectorItem extends FlatTable {

    public final void init(int position, ByteBuffer byteBuffer) { bufferPosition = position; this.buffer = byteBuffer; }

    /**
     * Element j starts j * 12 bytes after the vector start, so j = 2 is read at start + 24. The
     * passed Point2F is repositioned and returned, or null if the vector is absent.
     */
    public final Point2F getPathPoint(Point2F reuse, int j) { int offset = fieldOffset(4); return offset != 0 ? reuse.reset(vectorStart(offset) + j * 12, buffer) : null; }

    public final int getPathPointCount() { int offset = fieldOffset(4); return offset != 0 ? vectorLength(offset) : 0; }


    public static void startPath(FlatBufferBuilder builder) { builder.startObject(1); }

    public static void addPathOffset(FlatBufferBuilder builder, int pathOffset) { builder.addOffset(0, pathOffset); }

    public static void addPathPoints(FlatBufferBuilder builder, int pathPointsOffset) { builder.startVector(12, pathPointsOffset, 4); }

    public static int endPath(FlatBufferBuilder builder) { return builder.endObject(); }

}
