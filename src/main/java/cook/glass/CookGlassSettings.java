/*
 * Stores the glass effect's visual settings in an app-private SharedPreferences file and hands
 * them out through static getters that fall back to built-in defaults. Each setter clamps or
 * corrects its input, writes with apply(), and then calls CookLiquidGlassEngine.refreshAll so live
 * views pick up the change. apply() updates the in-memory preferences at once, so the refresh that
 * follows reads the new value even though the disk write is asynchronous. reduceMotion is separate
 * and reads the system animator duration scale instead of the stored preferences.
 */
package cook.glass;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public final class CookGlassSettings {
    private static final String PREFS = "cook_liquid_glass_visual";
    private static final String KEY_MODE = "mode";
    private static final String KEY_OPACITY = "opacity";
    private static final String KEY_BLUR = "blur";
    private static final String KEY_REFRACTION = "refraction";
    private static final String KEY_HIGHLIGHT = "highlight";
    private static final String KEY_DYNAMIC_COLOR = "dynamic_color";
    private static final String KEY_POWER_SAVE = "power_save_downgrade";

    /**
     * Mode values form the contiguous range 0..3, which setMode relies on for its range check.
     */
    public static final int MODE_OFF = 0;
    public static final int MODE_STANDARD = 1;
    public static final int MODE_HIGH = 2;
    public static final int MODE_AUTO = 3;

    private CookGlassSettings() {}

    /**
     * Returns MODE_AUTO when no mode has been stored yet.
     */
    public static int getMode(Context context) {
        return prefs(context).getInt(KEY_MODE, MODE_AUTO);
    }

    public static void setMode(Context context, int mode) {
        // Out-of-range input such as -1 or 7 is stored as MODE_AUTO instead of being rejected.
        if (mode < MODE_OFF || mode > MODE_AUTO) mode = MODE_AUTO;
        prefs(context).edit().putInt(KEY_MODE, mode).apply();
        CookLiquidGlassEngine.refreshAll(context);
    }

    public static float getOpacity(Context c) { return prefs(c).getFloat(KEY_OPACITY, 0.72f); }
    /**
     * Each float setter clamps to its own range before storing, e.g. setOpacity(1.2f) stores 0.90f
     * and setBlur(-5f) stores 0f.
     */
    public static void setOpacity(Context c, float v) { prefs(c).edit().putFloat(KEY_OPACITY, clamp(v, 0.30f, 0.90f)).apply(); CookLiquidGlassEngine.refreshAll(c); }
    public static float getBlur(Context c) { return prefs(c).getFloat(KEY_BLUR, 30f); }
    public static void setBlur(Context c, float v) { prefs(c).edit().putFloat(KEY_BLUR, clamp(v, 0f, 60f)).apply(); CookLiquidGlassEngine.refreshAll(c); }
    public static float getRefraction(Context c) { return prefs(c).getFloat(KEY_REFRACTION, 0.28f); }
    public static void setRefraction(Context c, float v) { prefs(c).edit().putFloat(KEY_REFRACTION, clamp(v, 0f, 0.72f)).apply(); CookLiquidGlassEngine.refreshAll(c); }
    public static float getHighlight(Context c) { return prefs(c).getFloat(KEY_HIGHLIGHT, 0.66f); }
    public static void setHighlight(Context c, float v) { prefs(c).edit().putFloat(KEY_HIGHLIGHT, clamp(v, 0.15f, 1.0f)).apply(); CookLiquidGlassEngine.refreshAll(c); }
    public static boolean dynamicColor(Context c) { return prefs(c).getBoolean(KEY_DYNAMIC_COLOR, true); }
    public static void setDynamicColor(Context c, boolean v) { prefs(c).edit().putBoolean(KEY_DYNAMIC_COLOR, v).apply(); CookLiquidGlassEngine.refreshAll(c); }
    public static boolean downgradeOnPowerSave(Context c) { return prefs(c).getBoolean(KEY_POWER_SAVE, true); }
    public static void setDowngradeOnPowerSave(Context c, boolean v) { prefs(c).edit().putBoolean(KEY_POWER_SAVE, v).apply(); CookLiquidGlassEngine.refreshAll(c); }

    /**
     * Writes the same defaults the getters fall back to, in a single edit, so only one refresh
     * happens.
     */
    public static void resetVisual(Context c) {
        prefs(c).edit()
                .putInt(KEY_MODE, MODE_AUTO)
                .putFloat(KEY_OPACITY, 0.72f)
                .putFloat(KEY_BLUR, 30f)
                .putFloat(KEY_REFRACTION, 0.28f)
                .putFloat(KEY_HIGHLIGHT, 0.66f)
                .putBoolean(KEY_DYNAMIC_COLOR, true)
                .putBoolean(KEY_POWER_SAVE, true)
                .apply();
        CookLiquidGlassEngine.refreshAll(c);
    }

    /**
     * Goes through the application context so every caller in the app reaches the same preferences
     * file; a null context, or one without an application context, throws
     * IllegalArgumentException.
     */
    static SharedPreferences prefs(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (app == null) throw new IllegalArgumentException("context required");
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True only when the global animator duration scale is exactly 0, meaning system animations
     * are switched off; any failure while reading it, including a null context, yields false.
     */
    public static boolean reduceMotion(Context context) {
        try {
            float scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
            return scale == 0f;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
