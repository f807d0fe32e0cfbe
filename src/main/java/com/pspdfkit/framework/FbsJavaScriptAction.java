/*
 * FlatBuffers table with one string field, read as null when absent.
 */
package com.pspdfkit.framework;

public final class FbsJavaScriptAction extends FlatTable {

    public final String getName() { int offset = fieldOffset(4); return offset != 0 ? readString(offset + bufferPosition) : null; }

}
