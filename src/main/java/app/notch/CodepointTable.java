/*
 * Reads one slot's table, its id and its list of codepoints, out of the ByteBuffer data held by
 * the settings' root holder. loadTable finds the table for slot through a vector of offsets and
 * fills in a per-thread TagCursor. getCodepoint and toString then read their fields through that
 * cursor.
 */
package app.notch;

import java.nio.ByteBuffer;

public final class CodepointTable {
   /**
    * Each thread has one cursor, reused by every loadTable call on that thread, so the next load
    * on the same thread overwrites a cursor that was returned earlier.
    */
   public static final ThreadLocal<TagCursor> tableCache = new ThreadLocal();
   public final NotchSettings source;
   public final int slot;
   public volatile int version = 0;

   public CodepointTable(NotchSettings source, int slot) {
      this.source = source;
      this.slot = slot;
   }

   public final int getCodepoint(int index) {
      ViewTagHelper table = this.loadTable();
      // A zero field offset means the codepoint vector is absent, which gives 0 for any index.
      int offset = table.readShort(16);
      if (offset != 0) {
         ByteBuffer buffer = (ByteBuffer)table.data;
         // Example: if offset plus tagKey is 100 and the int stored there is 20, the vector starts
         // at 120 with its length at 120, and index 2 is read at 120 + 4 + 8 = 132. The index is
         // not checked against the length.
         offset += table.tagKey;
         // Skip the vector's length prefix, then read the int at the index
         return buffer.getInt(buffer.getInt(offset) + offset + 4 + 4 * index);
      } else {
         return 0;
      }
   }

   public final TagCursor loadTable() {
      ThreadLocal cache = tableCache;
      TagCursor cursor;
      if ((cursor = (TagCursor)cache.get()) == null) {
         cursor = new TagCursor();
         cache.set(cursor);
      }

      ViewTagHelper root = (RootTable)this.source.holder;
      int offset = root.readShort(6);
      if (offset != 0) {
         offset += root.tagKey;
         // Example: with offset 40 and vectorOffset 12 the vector sits at 52, so slot 3's entry is
         // at 52 + 4 + 12 = 68. The int stored there is relative to that entry.
         int vectorOffset = ((ByteBuffer)root.data).getInt(offset);
         // Entry for this slot inside the vector of tables
         int entry = this.slot * 4 + offset + vectorOffset + 4;
         int position = ((ByteBuffer)root.data).getInt(entry) + entry;
         ByteBuffer buffer;
         cursor.data = buffer = (ByteBuffer)root.data;
         if (buffer != null) {
            cursor.tagKey = position;
            // Subtracting the table's first int gives the position of its header, whose first
            // short is kept in size.
            position -= buffer.getInt(position);
            buffer = (ByteBuffer)cursor.data;
            cursor.base = position;
            cursor.size = buffer.getShort(position);
         } else {
            cursor.base = cursor.tagKey = 0;
            cursor.size = 0;
         }
      }

      return cursor;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(super.toString());
      builder.append(", id:");
      ViewTagHelper idTable = this.loadTable();
      int offset = idTable.readShort(4);
      int id;
      if (offset != 0) {
         id = ((ByteBuffer)idTable.data).getInt(offset + idTable.tagKey);
      } else {
         id = 0;
      }

      builder.append(Integer.toHexString(id));
      builder.append(", codepoints:");
      ViewTagHelper codepointTable = this.loadTable();
      offset = codepointTable.readShort(16);
      int count;
      if (offset != 0) {
         // The codepoint vector's length prefix sets how many entries are printed, each in hex
         // followed by a space.
         count = offset + codepointTable.tagKey;
         count += ((ByteBuffer)codepointTable.data).getInt(count);
         count = ((ByteBuffer)codepointTable.data).getInt(count);
      } else {
         count = 0;
      }

      for(int i = 0; i < count; ++i) {
         builder.append(Integer.toHexString(this.getCodepoint(i)));
         builder.append(" ");
      }

      return builder.toString();
   }
}
