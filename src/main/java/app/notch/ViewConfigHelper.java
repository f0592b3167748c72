package app.notch;

import android.view.ViewConfiguration;

/**
 * Static wrappers over two ViewConfiguration calls.
 */
public abstract class ViewConfigHelper {
   public static boolean shouldShowMenuShortcuts(ViewConfiguration config) {
      return config.shouldShowMenuShortcutsWhenKeyboardPresent();
   }

   public static int getHoverSlop(ViewConfiguration config) {
      return config.getScaledHoverSlop();
   }
}
