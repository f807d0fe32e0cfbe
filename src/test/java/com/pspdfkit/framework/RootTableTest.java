/*
 * Writes a string and three fields through the builder, finishes the buffer and reads the table
 * back from it, checking those fields and two that were never written.
 */
package com.pspdfkit.framework;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RootTableTest {

    @Test
    public void fieldsWrittenThroughTheBuilderReadBackFromTheTable() {
        FlatBufferBuilder builder = new FlatBufferBuilder(64);
        // The string is created before startObject, because the table field then stores the offset
        // this call returns.
        int contents = builder.createString("Meeting notes");
        RootTable.startObject(builder);
        RootTable.addIntSlot2(builder, 42);
        RootTable.addIntSlot4(builder, contents);
        RootTable.addFloatSlot18(builder, 0.5f);
        builder.finish(RootTable.endObject(builder));

        RootTable table = RootTable.fromByteBuffer(builder.dataBuffer());

        assertEquals(42, table.getIntSlot8());
        assertEquals("Meeting notes", table.getStringSlot12());
        // 0.5 is exact in float, so a zero tolerance holds.
        assertEquals(0.5f, table.getFloatSlot40(), 0f);
        // Fields never written read as their defaults.
        assertEquals(0L, table.getLongSlot10());
        assertNull(table.getStringSlot28());
    }
}
