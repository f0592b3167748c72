package app.notch;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the weather gesture proof of one island: at most one WeatherProofRequest is the
 * active one, and its timeouts run on the main handler. Main thread only.
 */
public final class WeatherProofHost implements AutoCloseable {
    public final NativeScene context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public WeatherProofRequest weatherFrame;
    public boolean closed;

    public WeatherProofHost(NativeScene context) {
        this.context = context;
    }

    public static void requireMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather proof requires Main");
        }
    }

    /** Open, and the island's service is still the active one. */
    public boolean isBound() {
        return !closed && context.isActiveService(context.service);
    }

    /** Cancels the active proof, if any. */
    public void clearWeatherFrame() {
        requireMain();
        WeatherProofRequest frame = weatherFrame;
        weatherFrame = null;
        if (frame != null) frame.cancel();
    }

    @Override
    public void close() {
        requireMain();
        if (closed) return;
        closed = true;
        clearWeatherFrame();
    }
}
