package app.notch;

import android.os.Handler;
import android.os.Looper;

/**
 * The package of the last assistant window the accessibility service saw, so that a second event
 * for the same window does not count as a fresh opening; the brand's assistant packages are
 * matched by CookVoiceAssistantAdapter.
 */
public final class AssistantDetector {
    public static final Object lock = new Object();
    /** Guarded by lock; "" when no assistant window is remembered. */
    public static String lastPackage = "";
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /** Forgets the remembered window once the assistant has been gone for a while. */
    public static final Runnable timeoutTask = AssistantDetector::reset;

    private AssistantDetector() {
    }

    /** Drops the pending timeout and the remembered window, so the next signal is a fresh opening. */
    public static void reset() {
        handler.removeCallbacks(timeoutTask);
        synchronized (lock) {
            lastPackage = "";
        }
    }
}
