/*
 * Describes the display in its natural orientation and computes how wide the notch presentation
 * should be. fromDisplay reads size and rotation from the default display, swaps width and height
 * in landscape, and marks wide screens. getNotchWidth then combines that size with a percentage
 * from the preferences that getPrefs opens. For wide folded screens it takes a fraction of the
 * width; otherwise it subtracts a dimen-based margin.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.telrevia.cook.R;

public final class NotchInfo {
    public int width;
    public int height;
    public boolean isWide;
    public boolean isFolded;
    public int rotation;

    public NotchInfo(int width, int height, boolean isWide, boolean isFolded, int rotation, boolean wideUi) {
        this.width = width;
        this.height = height;
        this.isWide = isWide;
        this.isFolded = isFolded;
        this.rotation = rotation;
    }

    /**
     * Uses device-protected storage when the user is still locked or UserManager is unavailable,
     * so the preferences can be read before unlock. A null context throws
     * IllegalArgumentException.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        Context preferenceContext = (userManager == null || !userManager.isUserUnlocked())
                ? context.createDeviceProtectedStorageContext()
                : context;
        return preferenceContext.getSharedPreferences(
                "time_pref_key",
                0
        );
    }

    public int getNotchWidth(Context context, boolean chargingSignal) {
        int presentationWidth = width;
        // In rotations 90 and 270 the width is capped at the shorter side; in 0 and 180 the stored
        // width is used as is.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                break;
            default:
                presentationWidth = Math.min(presentationWidth, height);
                break;
        }
        if (isWide && isFolded) {
            int percent = getPrefs(context).getInt(chargingSignal
                    ? "key_fold_big_charging_notch_width"
                    : "key_fold_big_volume_alert_notch_width", 43);
            // Maps percent 0..100 to 40%..98% of the width. The default 43 gives 0.4 + 0.43 * 0.58
            // ≈ 0.649, so 1000 px becomes 649 px.
            return (int) ((0.4f + ((percent / 100.0f) * 0.58000004f)) * presentationWidth);
        }
        int percent = getPrefs(context).getInt(chargingSignal
                ? "key_big_charging_notch_width"
                : "key_big_volume_alert_notch_width", chargingSignal ? 41 : 10);
        // Maps percent 0..100 linearly from 55 down to 7. The charging default 41 gives 55 - 19.68
        // = 35.32, truncated to 35, and the other default 10 gives 50, matching the fallback
        // dimens below.
        int widthDp = (int) ((percent / 100.0f) * -48.0f + 55.0f);
        Resources resources = context.getResources();
        String resourceName = StringFormatter.concat(widthDp, "_", "sdp");
        int dimenRes = resources.getIdentifier(resourceName, "dimen", context.getPackageName());
        // getIdentifier returns 0 when no dimen with the built name exists, so the default dimen
        // for the signal type is used instead; the result is that dimen taken off both sides of
        // the width.
        if (dimenRes == 0) {
            dimenRes = chargingSignal ? R.dimen._35sdp : R.dimen._50sdp;
        }
        return presentationWidth - (2 * resources.getDimensionPixelSize(dimenRes));
    }

    public NotchInfo() {
    }

    public static NotchInfo fromDisplay(Context context, WindowManager windowService, boolean wideUi) {
        try {
            if (context == null) return null;
            if (windowService == null) windowService = context.getSystemService(WindowManager.class);
            if (windowService == null) return null;
            Display display = windowService.getDefaultDisplay();
            if (display == null || !display.isValid()) return null;
            int rotation = display.getRotation();
            if (rotation < 0 || rotation > 3) return null;
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            int currentWidth = metrics.widthPixels;
            int currentHeight = metrics.heightPixels;
            if (currentWidth <= 0 || currentHeight <= 0) {
                // Falls back to getRealSize when getRealMetrics yields non-positive dimensions.
                Point point = new Point();
                display.getRealSize(point);
                currentWidth = point.x;
                currentHeight = point.y;
            }
            // Validity and rotation are read again, so a display that changed or rotated during
            // measurement gives null rather than sizes mixed from two orientations.
            if (currentWidth <= 0 || currentHeight <= 0 || !display.isValid() || display.getRotation() != rotation) return null;
            boolean landscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
            int width = landscape ? currentHeight : currentWidth;
            int height = landscape ? currentWidth : currentHeight;
            // Example for isWide: 1080 x 2400 gives round(2400 / 1.7) = 1412, and 1080 is not
            // greater, so false. 1812 x 2176 gives 1280, so true.
            NotchInfo topInset = new NotchInfo();
            topInset.width = width;
            topInset.height = height;
            topInset.rotation = rotation;
            // короткая сторона больше длинной / 1.7 — широкий (раскрытый) экран
            topInset.isWide = Math.min(width, height) > Math.round(Math.max(width, height) / 1.7);
            // isFolded comes from the caller's wideUi argument, not from the display.
            topInset.isFolded = wideUi;
            return topInset;
        } catch (SecurityException ignored) {
            return null;
        }
    }

}
