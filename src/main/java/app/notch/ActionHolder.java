package app.notch;

import android.os.Looper;

/** Holds the overlay's end action; it is read on the main thread only. */
public final class ActionHolder {
    public Runnable endAction;

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Overlay end action belongs to the main thread");
        }
    }
}
