/*
 * Reads one notch setting from owner.torch.settings.preferences on each acquire call, picked by
 * prefIndex. Index 0 reads the text colour, 1 the notch colour, 2 the style as an int, 3 the
 * big-notch border flag, and any other index the expanded border colour.
 */
package app.notch;

import android.content.SharedPreferences;

public final class NotchPreferenceSupplier implements CameraHandle {
    public final int prefIndex;
    public final MotionHost owner;

    public NotchPreferenceSupplier(MotionHost owner, int prefIndex) {
        this.prefIndex = prefIndex;
        this.owner = owner;
    }

    @Override
    public final Object acquire() {
        switch (prefIndex) {
            case 0: {
                String textColor = owner.torch.settings.preferences
                        .getString("NotchTextColor", "#FFFFFF");
                // Each string case falls back to its default if getString returns null.
                return textColor != null ? textColor : "#FFFFFF";
            }
            case 1: {
                String notchColor = owner.torch.settings.preferences
                        .getString("NotchColor", "#000000");
                return notchColor != null ? notchColor : "#000000";
            }
            case 2:
                var pref = owner.torch.settings.preferences
                        .getInt("keyNotchStyle", 1);
                // The int and boolean results come back boxed as Object.
                return pref;
            case 3:
                var borderPref = owner.torch.settings.preferences.
                        getBoolean("isBigNotchBorderEnabled", false);
                return borderPref;
            // Any index outside 0 to 3 lands here.
            default: {
                String borderColor = owner.torch.settings.preferences
                        .getString("notchExpandedBorderColorKey", "#FFFF00FF");
                return borderColor != null ? borderColor : "#FFFF00FF";
            }
        }
    }
}
