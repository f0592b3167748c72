package app.notch;

import android.content.Context;

/** Keeps queued tap feedback in step with the vibrate-on-touch setting. */
public final class HapticsHelper {
    private HapticsHelper() {
    }

    /** With vibrate-on-touch turned off, vibrations still running are cancelled and the queue is dropped. */
    public static void refreshHaptics(Context context) {
        if (context == null) {
            return;
        }
        if (!context.getSharedPreferences("mySmartPreference", 4).getBoolean("key_vibrate_on_touch", true)) {
            Haptics.clearAll();
            Haptics.pendingQueue.clear();
            Haptics.pendingRequest.active = false;
        }
    }
}
