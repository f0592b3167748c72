package app.notch;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler and checks that code runs on the main thread.
 */
public final class MainThreadUtils {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void check() {
        if (!isMainThread()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
