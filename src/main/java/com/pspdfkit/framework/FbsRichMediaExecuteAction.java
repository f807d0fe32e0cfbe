/*
 * FlatBuffers table whose only field is a nested NameTable, followed by offset, or null when
 * absent.
 */
package com.pspdfkit.framework;

public final class FbsRichMediaExecuteAction extends FlatTable {

    public final NameTable getChild() { int offset = fieldOffset(4); return offset != 0 ? (new NameTable()).reset(indirect(offset + bufferPosition), buffer) : null; }

}
