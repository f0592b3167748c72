/*
 * Routes preference edits to NotchOrientation: geometry keys refresh its settings, while island,
 * position, coordinate, landscape or game keys, or a null key, refresh the screen.
 */
package app.notch;

import android.content.SharedPreferences;

/**
 * Re-applies the notch settings when a notch or island preference changes.
 */
    public final class IslandPrefsListener
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onSharedPreferenceChanged(
        SharedPreferences _prefs, String key) {
      if (AppHolder.isNotchGeometryKey(key)) {
        // The flag is true only for the exact keys notchWidth and notchHeight.
        NotchOrientation.onSettingsChanged(
            NotchOrientation.appContext, "notchWidth".equals(key) || "notchHeight".equals(key));
      } else if (key == null
          || key.equals("isIslandEnabled")
          || key.contains("coordinate")
          || key.contains("notchWidth")
          || key.contains("notchHeight")
          || key.startsWith("Notch_position_")
          || key.contains("landscape")
          || key.contains("game")) {
        NotchOrientation.onScreenChanged(NotchOrientation.appContext, true);
      }
    }
  }
