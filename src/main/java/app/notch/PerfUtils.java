package app.notch;

import android.content.Context;
import android.view.View;

import cook.glass.CookGlassCapability;

/**
 * Lite mode: on a low-RAM device or under battery saver the island skips its costly effects
 * (background animation, shadows, offscreen layers).
 */
public final class PerfUtils {
    private PerfUtils() {
    }

    public static boolean isLiteMode(Context context) {
        return context != null && (CookGlassCapability.isLowRam(context) || CookGlassCapability.isPowerSave(context));
    }

    /** Drops the view's shadow and any offscreen layer. */
    public static void applyLiteMode(View view) {
        view.setElevation(0f);
        view.setTranslationZ(0f);
        view.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
