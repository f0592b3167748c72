/*
 * Reads one notch appearance setting, picked by index, from the SharedPreferences held in the
 * controller's welcomeSlot, so each read can be passed anywhere a Callable is accepted.
 */
package app.notch;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

public final class PrefsValueCallable implements Callable {
    public final int index;
    public final MusicController prefs;

    public PrefsValueCallable(MusicController prefs, int index) {
        this.index = index;
        this.prefs = prefs;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (index) {
            case 0:
                String textColor = ((SharedPreferences) prefs.welcomeSlot).getString("NotchTextColor", "#FFFFFF");
                // The null check keeps every string result non-null, returning the same default
                // that getString was given.
                if (textColor != null) {
                    return textColor;
                }
                return "#FFFFFF";
            case 1:
                String notchColor = ((SharedPreferences) prefs.welcomeSlot).getString("NotchColor", "#000000");
                if (notchColor != null) {
                    return notchColor;
                }
                return "#000000";
            case 2:
                // The int and boolean results are boxed; index 4, or any other unmatched value
                // including negatives, reads the expanded border colour.
                return ((SharedPreferences) prefs.welcomeSlot).getInt("keyNotchStyle", 1);
            case 3:
                return ((SharedPreferences) prefs.welcomeSlot).getBoolean("isBigNotchBorderEnabled", false);
            default:
                String borderColor = ((SharedPreferences) prefs.welcomeSlot).getString("notchExpandedBorderColorKey", "#FFFF00FF");
                if (borderColor != null) {
                    return borderColor;
                }
                return "#FFFF00FF";
        }
    }
}
