/*
 * Main-thread static state for the weather preview: the active preview, a set of pending
 * listeners, and a flag that blocks schedulePreview from posting again while it is set.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;

public abstract class WeatherPreviewManager {
    public static TaggedHolder activePreview;
    public static boolean previewScheduled;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final LinkedHashSet pendingListeners = new LinkedHashSet<>();

    /**
     * Asks the active preview only when the given preview's primary is that same object. A
     * RuntimeException from the check counts as inactive.
     */
    public static boolean dispatchPreview(TaggedHolder preview) {
        ensureMainThread();
        TaggedHolder currentPreview = activePreview;
        if (currentPreview == (TaggedHolder) preview.primary) {
            try {
                return ((ResidentInputHandler) currentPreview.secondary).isWeatherActive((ModelHolder) preview.secondary);
            } catch (RuntimeException ignored) {
                return false;
            }
        }
        return false;
    }

    public static void schedulePreview() {
        if (previewScheduled || pendingListeners.isEmpty()) {
            return;
        }
        previewScheduled = true;
        // If post fails, the flag is reset so a later call can try again.
        if (!mainHandler.post(new SessionOptions(16))) {
            previewScheduled = false;
        }
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather preview requires Main");
        }
    }
}
