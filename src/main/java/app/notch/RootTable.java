package app.notch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The root table of the emoji metadata flatbuffer (field 6 is the vector of codepoint tables).
 */
public final class RootTable extends TagCursor {

    /**
     * The buffer is switched to little-endian; the int at its position is the offset from there to
     * the root table.
     */
    public static RootTable getRootAsMetadataList(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        RootTable table = new RootTable();
        int position = buffer.getInt(buffer.position()) + buffer.position();
        table.data = buffer;
        table.tagKey = position;
        table.base = position - buffer.getInt(position);
        table.size = buffer.getShort(table.base);
        return table;
    }
}
