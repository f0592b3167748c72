/*
 * Reads one notch appearance preference from the controller's prefs, chosen by kind: 0 is the
 * expanded border color, 1 the big-notch border flag, 2 the notch color, 3 the text color, and any
 * other kind the style int, which defaults to 1.
 */
package app.notch;

import java.util.concurrent.Callable;

public final class PreferenceValueCallable implements Callable {
   public final int kind;
   public final NotchOverlayController controller;

   public PreferenceValueCallable(NotchOverlayController controller, int kind) {
      this.kind = kind;
      this.controller = controller;
   }

   @Override
   public final Object call() {
      switch (kind) {
         case 0: {
            String value = this.controller.prefs.getString("notchExpandedBorderColorKey", "#FFFF00FF");
            // A null result falls back to the same default string, so every color kind returns a
            // non-null value.
            return value != null ? value : "#FFFF00FF";
         }
         case 1:
            return this.controller.prefs.getBoolean("isBigNotchBorderEnabled", false);
         case 2: {
            String value = this.controller.prefs.getString("NotchColor", "#000000");
            return value != null ? value : "#000000";
         }
         case 3: {
            String value = this.controller.prefs.getString("NotchTextColor", "#FFFFFF");
            return value != null ? value : "#FFFFFF";
         }
         default:
            return this.controller.prefs.getInt("keyNotchStyle", 1);
      }
   }
}
