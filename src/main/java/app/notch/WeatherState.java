package app.notch;

import android.os.Looper;

/**
 * The island's weather content: the current weather snapshot and the drawable frame now shown for
 * it. Main thread only.
 */
public final class WeatherState {
    public Object current;
    public DrawableFrame currentFrame;

    public static void requireMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather state requires Main");
        }
    }

    /** The weather snapshot the shown frame must match to count as current. */
    public final Object snapshot() {
        return current;
    }
}
