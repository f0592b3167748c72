/*
 * Stores up to ten int settings, with a bitmask marking which slots were set so that an unset slot
 * can be told apart from a zero.
 */
package app.notch;

public final class FrameSettings {
   public int mask;
   public final int[] values = new int[10];

   /**
    * Slot 7 counts as set when bit 128 (1 << 7) is on; otherwise 65535 is returned.
    */
   public final int getInitialWindowSize() {
      boolean hasValue;
      if ((this.mask & 128) != 0) {
         hasValue = true;
      } else {
         hasValue = false;
      }

      int size;
      if (hasValue) {
         size = this.values[7];
      } else {
         size = 65535;
      }

      return size;
   }

   /**
    * Copies only the slots set in other, so unset slots never overwrite values here.
    */
   public final void merge(FrameSettings other) {
      Preconditions.checkParameterNonNull(other, "other");

      for(int index = 0; index < 10; ++index) {
         boolean isSet;
         if ((1 << index & other.mask) != 0) {
            isSet = true;
         } else {
            isSet = false;
         }

         if (isSet) {
            this.set(index, other.values[index]);
         }
      }

   }

   /**
    * Indexes outside 0 to 9 are ignored without error.
    */
   public final void set(int index, int value) {
      if (index >= 0) {
         int[] settings = this.values;
         if (index < settings.length) {
            this.mask |= 1 << index;
            settings[index] = value;
         }
      }

   }
}
