package app.notch;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The preferences the notch "More" settings page reads and writes: the notch file
 * (mySmartPreference), the island file (time_pref_key, switches, auto-hide and camera positions)
 * and the app file (my_languages_pref, theme mode).
 */
public final class AppSettingsHelper {
    /** Auto-hide delay in seconds for each step of the duration slider (0..21). */
    public static final int[] autoHideSeconds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 45, 60, 120, 180, 300, 600, 1800, 3600};

    /** The switches the island treats as on while they are unset. */
    public static final Set<String> ON_BY_DEFAULT = new HashSet<>(Arrays.asList(
            "key_vibrate_on_touch", "second_round_notch_pos", "auto_hide_notch_with_notification"));

    public final Context context;
    public final NotchSettings notchSettings;
    public final SharedPreferences notchPrefs;
    public final SharedPreferences islandPrefs;
    public final SharedPreferences appPrefs;

    public AppSettingsHelper(Context context) {
        this.context = context;
        this.notchSettings = new NotchSettings(context);
        this.notchPrefs = (SharedPreferences) notchSettings.primary;
        this.islandPrefs = (SharedPreferences) notchSettings.secondary;
        this.appPrefs = context.getSharedPreferences("my_languages_pref", 0);
    }

    /** A switch of the page, with the default the island reads it with when unset. */
    public boolean isFlagOn(String key) {
        return islandPrefs.getBoolean(key, ON_BY_DEFAULT.contains(key));
    }

    public void setBoolean(String key, boolean value) {
        islandPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Toggles the triple island. Turning it on needs the "feature.duo" capability when
     * requireMembership is set: without it nothing changes and true is returned (the caller then
     * offers membership). Turning on uses the fixed combination (triple, dual, no auto expand).
     */
    public boolean consumeFlag(boolean requireMembership) {
        ModeFlags state = CookUtils.readTripleIslandState(islandPrefs);
        if (!state.triple && requireMembership && !CookUtils.isCapabilityActive(context, "feature.duo")) {
            return true;
        }
        ModeFlags next = !state.triple ? new ModeFlags(true, true, false) : new ModeFlags(false, state.dual, state.auto);
        int shortSide = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        CookUtils.migrateTripleIslandSettings(notchPrefs, islandPrefs, next, NotchSettings.defaultNotchWidth(shortSide));
        return false;
    }

    /** Stores the notch position used while the camera hides it (the unfolded layout has its own keys). */
    public void saveNotchPosition(int value, boolean secondCamera, boolean horizontal) {
        String key = "Notch_position_" + (horizontal ? "X" : "Y") + "_For_camera" + (secondCamera ? "_unfold" : "");
        islandPrefs.edit().putInt(key, value).apply();
    }

    /** The slider step of the stored auto-hide delay: the first step at least as long (5 s if none is stored). */
    public int getAutoHideDuration() {
        long millis = islandPrefs.getLong("key_auto_hide_after", 5000L);
        for (int i = 0; i < autoHideSeconds.length; i++) {
            if (autoHideSeconds[i] * 1000L >= millis) return i;
        }
        return autoHideSeconds.length - 1;
    }
}
