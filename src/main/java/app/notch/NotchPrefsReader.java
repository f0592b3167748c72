/*
 * Reads one notch appearance value from the primary SharedPreferences of the NativeScene held in
 * source.first. Index selects the key: 0 notch color, 1 text color, 2 style int with default 1, 3
 * big-border boolean, and any other index the expanded border color. String reads fall back to
 * their default when getString returns null, so string results are never null.
 */
package app.notch;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

public final class NotchPrefsReader implements Callable {
    public final int index;
    public final AuthorityNode source;

    public NotchPrefsReader(AuthorityNode taggedHolder2, int index) {
        this.index = index;
        this.source = taggedHolder2;
    }

    @Override
    public final Object call() {
        switch (index) {
            case 0: {
                // The casts need source.first to be a NativeScene whose prefs.primary is a
                // SharedPreferences. Otherwise call throws ClassCastException.
                String string = ((SharedPreferences) ((NativeScene) source.first).prefs.primary).getString("NotchColor", "#000000");
                return string != null ? string : "#000000";
            }
            case 1: {
                String string = ((SharedPreferences) ((NativeScene) source.first).prefs.primary).getString("NotchTextColor", "#FFFFFF");
                return string != null ? string : "#FFFFFF";
            }
            case 2: {
                return ((SharedPreferences) ((NativeScene) source.first).prefs.primary).getInt("keyNotchStyle", 1);
            }
            case 3: {
                return ((SharedPreferences) ((NativeScene) source.first).prefs.primary).getBoolean("isBigNotchBorderEnabled", false);
            }
            default: {
                String string = ((SharedPreferences) ((NativeScene) source.first).prefs.primary)
                        .getString("notchExpandedBorderColorKey", "#FFFF00FF");
                return string != null ? string : "#FFFF00FF";
            }
        }
    }
}
