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
        // Each index reads one notch preference. String reads return their default even when the
        // stored value is null. Indexes above 3 read the expanded border color.
        switch (index) {
            case 0:
                String str = ((SharedPreferences) prefs.welcomeSlot).getString("NotchTextColor", "#FFFFFF");
                if (str != null) {
                    return str;
                }
                return "#FFFFFF";
            case 1:
                String str2 = ((SharedPreferences) prefs.welcomeSlot).getString("NotchColor", "#000000");
                if (str2 != null) {
                    return str2;
                }
                return "#000000";
            case 2:
                // Notch style defaults to 1 when unset.
                return ((SharedPreferences) prefs.welcomeSlot).getInt("keyNotchStyle", 1);
            case 3:
                return ((SharedPreferences) prefs.welcomeSlot).getBoolean("isBigNotchBorderEnabled", false);
            default:
                String str3 = ((SharedPreferences) prefs.welcomeSlot).getString("notchExpandedBorderColorKey", "#FFFF00FF");
                if (str3 != null) {
                    return str3;
                }
                return "#FFFF00FF";
        }
    }
}
