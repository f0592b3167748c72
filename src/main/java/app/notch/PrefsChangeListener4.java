/*
 * Preference listener with two roles chosen by mode. Mode 0 reloads the stable_mode flag into
 * ViewEffectUtils and reruns every tracked Runnable. Any other mode passes a SessionOptions(19) to
 * WeatherController.runOnMain when one of the weather keys changes.
 */
package app.notch;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class PrefsChangeListener4 implements SharedPreferences.OnSharedPreferenceChangeListener {
   public final int mode;

   public PrefsChangeListener4(int mode) {
      this.mode = mode;
   }

   @Override
   public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      switch (mode) {
         case 0:
            // A null key, which Android sends when preferences are cleared, counts as a match.
            if (key == null || "stable_mode".equals(key)) {
               ViewEffectUtils.stableMode = prefs.getBoolean("stable_mode", false);
               Set registered = ViewEffectUtils.trackedViews;
               ArrayList snapshot;
               synchronized (registered) {
                  // Copied under the set's lock so the listeners run outside it and may change the
                  // set without a ConcurrentModificationException.
                  snapshot = new ArrayList(registered);
               }

               Iterator iterator = snapshot.iterator();
               while (iterator.hasNext()) {
                  Runnable next = (Runnable) iterator.next();
                  try {
                     next.run();
                  } catch (RuntimeException rex) {
                     // a failing listener does not stop the others
                  }
               }
            }
            break;
         default:
            if (key == null || key.equals("key_weather_in_notch")
            || key.equals("key_weather_auto_detect") || key.equals("weather_manual_location")
            || key.equals("weather_manual_address") || key.equals("weather_manual_latitude")
            || key.equals("weather_manual_longitude")) {
               WeatherController.runOnMain(new SessionOptions(19));
            }
      }
   }
}
