/*
 * Hands out one fixed color with its alpha set to 63 through both Producer.acquire and
 * Callable.call.
 */
package app.notch;

import androidx.core.graphics.ColorUtils;

import java.util.concurrent.Callable;

/**
 * Each acquire() returns ColorUtils.setAlphaComponent(value, 63).
 */
public final class IntValueSource implements Producer, CameraHandle, Callable {
   public final int mode;
   public final int value;

   public IntValueSource(int value, int mode) {
      this.mode = mode;
      this.value = value;
   }

   @Override
   public final Object acquire() {
      switch(this.mode) {
         case 0:
            // 63 of 255 is about 25% opacity; for example, value 0xFFFF0000 yields 0x3FFF0000,
            // keeping the RGB channels.
            return ColorUtils.setAlphaComponent(this.value, 63);
         default:
            return ColorUtils.setAlphaComponent(this.value, 63);
      }
   }

   /** The same value for the executors that take a Callable. */
   @Override
   public final Object call() {
      return acquire();
   }
}
