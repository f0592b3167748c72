package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;

import cook.diagnostics.CookCrashReporter;

/**
 * Shared static state and checks of the island's render paths: the download tag cache, the duo
 * event-end mode, the bluetooth module switch, the render gate and the CAM16 reference values.
 */
public class RenderHelper {
    private static final String EVENT_END_MODE = "event_end_mode";

    /** The tag of the current download; null while none is cached. */
    public static volatile String cachedTag;

    /** The D65 white point (XYZ, Y = 100). */
    public static final float[] whitePointD65 = {95.047f, 100.0f, 108.883f};

    /** The CAT02 matrix from XYZ to cone responses. */
    public static final float[][] cat02Forward = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f},
    };

    /** The duo module ends its event in mode 1 rather than the default 0. */
    public static boolean isEventEndModeOne(SharedPreferences prefs) {
        return prefs.getInt(EVENT_END_MODE, 0) == 1;
    }

    /** An event-end mode stored as a boolean by older versions is rewritten as 1 or 0. */
    public static void migrateEventEndMode(SharedPreferences prefs) {
        Object stored = prefs.getAll().get(EVENT_END_MODE);
        if (stored instanceof Boolean) {
            prefs.edit().putInt(EVENT_END_MODE, (Boolean) stored ? 1 : 0).apply();
        }
    }

    /** Whether the bluetooth module is switched on (key_show_bluetooth, default off). */
    public static boolean isBluetoothShown(Activity activity) {
        SharedPreferences prefs = CompatHelper.getTimePrefs(activity);
        return prefs != null && prefs.getBoolean("key_show_bluetooth", false);
    }

    /**
     * The fixed portrait layer renders only when the notch is ready and shown, the screen is on and
     * not hidden by the lock screen setting, auto-hide is off, the mode and scroller allow it, a
     * page is visible and active, and no presentation, block or assistant takes over.
     */
    public static boolean isEligibleForRender(boolean notchReady, boolean autoHide, boolean interactive,
                                              boolean keyguardLocked, boolean hideInLockscreen, boolean modeAllowed,
                                              boolean shouldShowNotch, boolean scrollerReady, boolean noVisiblePages,
                                              boolean idle, boolean presenting, boolean blocked, boolean assistant) {
        return notchReady && !autoHide && interactive && !(keyguardLocked && hideInLockscreen) && modeAllowed
                && shouldShowNotch && scrollerReady && !noVisiblePages && !idle && !presenting && !blocked
                && !assistant;
    }

    /** Y of L* 50, the default adapting background for the viewing conditions. */
    public static float getReferenceLightness() {
        double fy = (50.0 + 16.0) / 116.0;
        double cube = fy * fy * fy;
        double y = cube > 216.0 / 24389.0 ? cube : (116.0 * fy - 16.0) / (24389.0 / 27.0);
        return (float) (y * 100.0);
    }

    /**
     * Posts the queued crash reports oldest first. The pass stops at the first report not accepted,
     * which stays queued; delivered ones are deleted.
     */
    public static void uploadCrashReports(CrashReportStore store) {
        for (File file : store.listCacheFiles()) {
            if (!CookCrashReporter.upload(file)) break;
            file.delete();
        }
    }

    /**
     * The app's remote config as last stored (JSON under "app_details" in mySmartPreference), or
     * null when none was stored or it does not parse. The config server is not part of this build.
     */
    public static LiveConfig getAppDetails(Context context) {
        String json = context.getSharedPreferences("mySmartPreference", 4).getString("app_details", null);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, LiveConfig.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The flashy border and the duo status style (cook_duo_status "style" 1) do not run together:
     * while that style is in use, a flashy border left on is switched off and its stored restore
     * value dropped (as the live-alerts page does when it shows the style picker).
     */
    public static void resetFlashyBorderStyle(Context context) {
        if (context.getSharedPreferences("cook_duo_status", 0).getInt("style", 0) != 1) return;
        SharedPreferences timePrefs = CompatHelper.getTimePrefs(context);
        if (!timePrefs.getBoolean("key_flashy_border_enabled", false)) return;
        timePrefs.edit().putBoolean("key_flashy_border_enabled", false)
                .remove("cook_restore_key_flashy_border_enabled").apply();
    }

    /** Deletes the render cache named name (a file or a folder of the app's cache) if there is one. */
    public static void clearCache(Context context, String name) {
        deleteTree(new File(context.getCacheDir(), name));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
