/*
 * Immutable width and height pair that implements Marker3.
 */
package app.notch;

public final class IntPair implements Marker3 {
   public final int width;
   public final int height;

   public IntPair(int width, int height) {
      this.width = width;
      this.height = height;
   }
}
