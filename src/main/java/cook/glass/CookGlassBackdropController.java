/*
 * Applies the frame-rate policy to windows and overlay params, and turns platform window blur on
 * or off. applyToWindow always pushes the current rate first. It then enables background blur at
 * the profile's radius only when the profile tier reaches TIER_BLUR and the system reports
 * cross-window blur enabled. Every refusal or reflection failure resets the radius to 0, and
 * overlay params never get blur.
 */
package cook.glass;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Adds window blur only when the profile tier and system capability allow it.
 * Every unsupported path returns to the complete material treatment.
 */
public final class CookGlassBackdropController {
    private static final String TAG = "CookGlassBackdrop";
    /**
     * This bit is cleared from overlay flags to switch off the legacy blur-behind effect.
     */
    private static final int FLAG_BLUR_BEHIND = 4;

    private CookGlassBackdropController() {
    }

    /** Applies window background blur when possible. Returns whether it was active. */
    public static boolean applyToWindow(Context context, Window window, CookGlassProfile profile) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The rate is applied before the blur checks, so it reaches the window even when blur
            // is refused.
            CookFrameRatePolicy.applyToLayoutParams(context, params);
            window.setAttributes(params);
        }
        if (window == null || profile == null || profile.qualityTier < CookGlassCapability.TIER_BLUR) {
            clearWindow(window);
            return false;
        }
        if (!CookGlassCapability.isCrossWindowBlurEnabled(context)) {
            clearWindow(window);
            return false;
        }
        try {
            // The radius comes from the profile, which has already clamped it to 0..80, and is
            // rounded to whole pixels.
            Window.class.getMethod("setBackgroundBlurRadius", int.class)
                    .invoke(window, Math.round(profile.blurRadius));
            return true;
        } catch (Throwable ignored) {
            Log.d(TAG, "window blur unavailable, using material fallback");
            clearWindow(window);
            return false;
        }
    }

    /**
     * Blur stays disabled for overlays; only the frame-rate request is applied
     * and any blur flags are cleared.
     */
    public static boolean prepareOverlayParams(Context context, View root,
                                               WindowManager.LayoutParams params,
                                               CookGlassProfile profile) {
        // Always returns false, because overlays never get blur.
        if (params == null) return false;
        CookFrameRatePolicy.applyToLayoutParams(context, params);
        clearOverlayParams(params);
        return false;
    }

    public static void clearOverlayParams(WindowManager.LayoutParams params) {
        if (params == null) return;
        params.flags &= ~FLAG_BLUR_BEHIND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                WindowManager.LayoutParams.class.getMethod("setBlurBehindRadius", int.class)
                        .invoke(params, 0);
            } catch (Throwable ignored) {
            }
        }
    }

    private static void clearWindow(Window window) {
        // Below API 31 there is no background blur radius to reset.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        try {
            Window.class.getMethod("setBackgroundBlurRadius", int.class).invoke(window, 0);
        } catch (Throwable ignored) {
        }
    }
}
