package app.notch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.ArrayDeque;

/**
 * Tap feedback: a short vibration when "key_vibrate_on_touch" is on (the default). A repeated tap
 * on the same island function inside the repeat window is reported as one to skip.
 */
public final class Haptics {
    public static final long REPEAT_WINDOW_MS = 350L;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Vibrators that played feedback and may still run; clearAll() stops them. */
    public static final ArrayDeque<Vibrator> pendingQueue = new ArrayDeque<>();
    public static final HapticRequest pendingRequest = new HapticRequest();
    public static long lastTimestamp;

    private Haptics() {
    }

    /**
     * True for a second tap on the same function inside the window; otherwise the tap is recorded
     * and false is returned.
     */
    public static boolean shouldSkipHaptic(IslandType type) {
        long now = SystemClock.uptimeMillis();
        HapticRequest last = pendingRequest;
        if (last.active && last.target == type && now - last.timestamp < REPEAT_WINDOW_MS) {
            return true;
        }
        last.target = type;
        last.active = true;
        last.timestamp = now;
        return false;
    }

    /** A 40 ms one-shot at amplitude 30. A null context or a failing vibrator gives no feedback. */
    public static void vibrateOnTap(Context context) {
        if (context == null) {
            return;
        }
        try {
            if (!context.getSharedPreferences("mySmartPreference", 4).getBoolean("key_vibrate_on_touch", true)) {
                return;
            }
            Vibrator vibrator = context.getSystemService(Vibrator.class);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            vibrator.vibrate(VibrationEffect.createOneShot(40L, 30));
            lastTimestamp = SystemClock.uptimeMillis();
            pendingQueue.remove(vibrator);
            pendingQueue.add(vibrator);
        } catch (RuntimeException e) {
            // Feedback is optional; the tap goes on without it.
        }
    }

    public static void clearAll() {
        for (Vibrator vibrator : pendingQueue) {
            vibrator.cancel();
        }
    }
}
