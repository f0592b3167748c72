package app.notch;

import android.content.Context;
import android.content.SharedPreferences;

/** Small preference reads and writes shared by several screens and island views. */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static void putBooleanPreference(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** The Siri window's stored size factor (1.0 by default, kept within the slider's range). */
    public static float getWindowScale(Context context) {
        SharedPreferences prefs = DeviceInfo2.getPreferences(context);
        return CookLauncherUtils.clampScale(prefs.getFloat("siri_expanded_scale", 1.0f));
    }
}
