package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import cook.diagnostics.CookCrashReporter;

/**
 * Shared static state and checks of the island's render paths: the download tag cache, the duo
 * event-end mode, the bluetooth module switch, the render gate and the CAM16 reference values.
 */
public class RenderHelper {
    private static final String EVENT_END_MODE = "event_end_mode";

    /**
     * The tag of the current download: package|channel|key of the notification that owns the
     * download island; null while none owns it (the download views' resets clear it).
     */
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

    /**
     * The flashy border cannot run while the live-alert event-end mode is one: in that case it is
     * switched off and its restore key dropped (time_pref_key). Otherwise nothing changes.
     */
    public static void resetFlashyBorderStyle(Context context) {
        if (!isEventEndModeOne(CompatHelper.getStatusPrefs(context))) {
            return;
        }
        SharedPreferences prefs = CompatHelper.getTimePrefs(context);
        if (prefs.getBoolean("key_flashy_border_enabled", false)) {
            prefs.edit().putBoolean("key_flashy_border_enabled", false)
                    .remove("cook_restore_key_flashy_border_enabled").apply();
        }
    }

    /**
     * After the border switch was turned on: true when it conflicts with the event-end mode, in
     * which case the border has been switched off again and the caller shows the mode dialog.
     */
    public static boolean consumeFlashyBorderStyle(Activity activity, boolean enabled) {
        if (!enabled || !isEventEndModeOne(CompatHelper.getStatusPrefs(activity))) {
            return false;
        }
        resetFlashyBorderStyle(activity);
        return true;
    }

    /** Tells the user that the flashy border and the live-alert mode exclude each other. */
    public static AlertDialog showBorderModeDialog(Activity activity, boolean fromBorderScreen) {
        String message = fromBorderScreen
                ? "实时提醒的事件结束模式开启时无法使用炫彩边框，已自动关闭。"
                : "炫彩边框与当前实时提醒样式不能同时使用，已自动关闭炫彩边框。";
        return new AlertDialog.Builder(activity)
                .setTitle("边框模式")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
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
     * The Siri island's render asset as shipped: the encrypted shader bytes, kept opaque (holder is
     * the asset id, primary the bytes) and never decoded here. Null when the asset cannot be read.
     */
    public static NotchSettings loadSiriRenderAsset(AccessibilityService service) {
        try {
            byte[] asset = RenderAssetLoader.readShaderAsset(service);
            return new NotchSettings(CookUiHelper.shaderTags[0], asset, null, null);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Writes the render cache of a key response under the app's cache folder named by its asset id
     * (clearCache removes it): the response payload as opaque bytes and its binding fields with the
     * cache policy. The unwrapped key is not written; the caller closes it.
     */
    public static void writeRenderCache(Context context, long versionCode, CacheEnvelope response,
            RenderCacheKey key, JSONObject cachePolicy) throws IOException, JSONException {
        File dir = new File(context.getCacheDir(), response.assetId);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("render cache folder");
        }
        JSONObject meta = new JSONObject()
                .put("versionCode", versionCode)
                .put("keyId", response.keyId)
                .put("deviceTag", response.deviceTag)
                .put("sequence", response.sequence)
                .put("cachePolicy", cachePolicy);
        try (OutputStream out = new FileOutputStream(new File(dir, "payload.bin"))) {
            if (response.payload != null) {
                out.write(response.payload);
            }
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "meta.json"))) {
            out.write(meta.toString().getBytes(StandardCharsets.UTF_8));
        }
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
