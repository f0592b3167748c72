/*
 * Abstract PlatformBridge, constructed with 0, whose subclasses supply a Random through getRandom.
 */
package app.notch;

import java.util.Random;

public abstract class RandomSourceBase extends PlatformBridge {
   public abstract Random getRandom();

   public RandomSourceBase() {
      super(0);
   }
}
