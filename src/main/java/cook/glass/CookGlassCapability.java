/*
 * Chooses a rendering tier and answers the platform capability questions the glass code branches
 * on. bestTier checks, in order, a null context, then power saving combined with the
 * CookGlassSettings downgrade option, then API level, low-RAM status and OpenGL ES support. It
 * returns TIER_COMPAT, TIER_BLUR or TIER_AGSL. Every probe catches any failure and reports the
 * weaker capability.
 */
package cook.glass;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

/**
 * Detects rendering tiers conservatively. Missing APIs drop to the material
 * implementation.
 */
public final class CookGlassCapability {
    public static final int TIER_OFF = 0;
    public static final int TIER_COMPAT = 1;
    public static final int TIER_BLUR = 2;
    public static final int TIER_AGSL = 3;

    private static final String TAG = "CookGlassCap";

    private CookGlassCapability() {
    }

    public static int bestTier(Context context) {
        // bestTier never returns TIER_OFF; its weakest result is TIER_COMPAT.
        if (context == null) return TIER_COMPAT;
        if (isPowerSave(context) && CookGlassSettings.downgradeOnPowerSave(context)) {
            return TIER_COMPAT;
        }
        boolean lowRam = isLowRam(context);
        // AGSL needs API 33, a device not flagged low-RAM, and OpenGL ES 3.0 or newer. A low-RAM
        // device stays at the compatible tier on any API, and an API 31 or 32 device without low
        // RAM gets blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !lowRam && hasOpenGl3(context)) {
            return TIER_AGSL;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !lowRam) {
            return TIER_BLUR;
        }
        return TIER_COMPAT;
    }

    private static boolean hasOpenGl3(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info =
                    manager == null ? null : manager.getDeviceConfigurationInfo();
            return info != null && info.reqGlEsVersion >= 0x00030000;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean hasRuntimeShader() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false;
        try {
            // The class lookup confirms at runtime that RuntimeShader exists, in addition to the
            // API check.
            Class.forName("android.graphics.RuntimeShader");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isCrossWindowBlurEnabled(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false;
        try {
            Object manager = context.getSystemService(Context.WINDOW_SERVICE);
            // The method is called by reflection. A null manager or a missing method throws and is
            // caught, and any non-Boolean result counts as disabled.
            Object value = manager.getClass().getMethod("isCrossWindowBlurEnabled").invoke(manager);
            return value instanceof Boolean && (Boolean) value;
        } catch (Throwable ignored) {
            Log.d(TAG, "cross-window blur query unavailable");
            return false;
        }
    }

    public static boolean isLowRam(Context context) {
        try {
            // A null context also lands in the catch and yields false.
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return manager != null && manager.isLowRamDevice();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isPowerSave(Context context) {
        try {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return manager != null && manager.isPowerSaveMode();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
