/*
 * Static wrappers around newer platform APIs: turning off a window's move animation, creating a
 * HardwareBufferRenderer for a buffer, and setting the pending-intent background activity start
 * mode on ActivityOptions.
 */
package app.notch;

import android.app.ActivityOptions;
import android.graphics.HardwareBufferRenderer;
import android.hardware.HardwareBuffer;
import android.view.WindowManager;

public abstract class WindowCompat {
    public static void placeholder() {
    }

    public static void disableMoveAnimation(WindowManager.LayoutParams params) {
        params.setCanPlayMoveAnimation(false);
    }

    public static HardwareBufferRenderer createRenderer(HardwareBuffer buffer) {
        return new HardwareBufferRenderer(buffer);
    }

    /**
     * Returns the same options for chaining; the in-place variant below ignores that result.
     */
    public static ActivityOptions allowBackgroundStartChained(ActivityOptions options) {
        return options.setPendingIntentBackgroundActivityStartMode(1);
    }

    public static void allowBackgroundStartInPlace(ActivityOptions options) {
        options.setPendingIntentBackgroundActivityStartMode(1);
    }
}
