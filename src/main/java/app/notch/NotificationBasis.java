/*
 * Immutable measurement of a notification area. The constructor validates a size, four extents and
 * a center point, stores them, and derives startExtent and endExtent, each at least half the size.
 * toFraction turns a pixel height into a fraction of size.
 */
package app.notch;

public final class NotificationBasis {
   public final int size;
   public final float leftExtent;
   public final float rightExtent;
   public final float topExtent;
   public final float bottomExtent;
   public final float centerX;
   public final float centerY;
   public final float startExtent;
   public final float endExtent;

   public NotificationBasis(int size, float leftExtent, float rightExtent, float topExtent, float bottomExtent, float centerX, float centerY) {
      // size must be positive and every float finite; otherwise the constructor throws
      // IllegalArgumentException.
      if (size > 0) {
         float[] values = new float[]{leftExtent, rightExtent, topExtent, bottomExtent, centerX, centerY};
         boolean allFinite = true;
         for (int i = 0; i < 6; i++) {
            if (!Float.isFinite(values[i])) {
               allFinite = false;
               break;
            }
         }
         // Equal extents pass; only left beyond right, top beyond bottom or a negative center
         // fails. NaN never reaches this test because the finite check has already rejected it.
         if (
            allFinite
               && !(leftExtent > rightExtent)
               && !(topExtent > bottomExtent)
               && !(centerX < 0.0F)
               && !(centerY < 0.0F)
         ) {
            this.size = size;
            this.leftExtent = leftExtent;
            this.rightExtent = rightExtent;
            this.topExtent = topExtent;
            this.bottomExtent = bottomExtent;
            this.centerX = centerX;
            this.centerY = centerY;
            // Example: size 100, centerX 40 and leftExtent 10 give half 50 and startExtent max(50,
            // 30) = 50.
            float half = (float)size * 0.5F;
            this.startExtent = Math.max(half, centerX - leftExtent);
            this.endExtent = Math.max(half, centerX + bottomExtent);
            return;
         }
      }
      throw new IllegalArgumentException("Unmeasured notification basis");
   }

   public final float toFraction(int value) {
      // Zero or negative throws. Example: size 200 and value 50 give 0.25, and a value above size
      // gives more than 1.
      if (value <= 0) {
         throw new IllegalArgumentException("Invalid height");
      } else {
         return (float)value / (float)this.size;
      }
   }
}
