package app.notch;

import android.os.Handler;
import android.os.Looper;

/**
 * The gesture owners behind an island's AuthorityNode (kind 14): the clock gesture frame it holds
 * itself, music taps through mediaRoute and weather proofs through weather. Main thread only.
 */
public final class AuthorityNodeHolder {
    public final NativeScene context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SpecialClockManager clockService;
    public final MusicInputSession mediaRoute;
    public final WeatherProofHost weather;
    public ClockGestureFrame clockFrame;

    public AuthorityNodeHolder(NativeScene context) {
        this.context = context;
        this.clockService = context.clockSource;
        this.mediaRoute = context.pagerOwner;
        this.weather = new WeatherProofHost(context);
    }

    public static void requireMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Island gesture authority requires Main");
        }
    }

    /** Drops the clock frame before cancelling it, so a throwing cancel leaves no stale frame. */
    public void resetClockFrame() {
        requireMain();
        ClockGestureFrame frame = this.clockFrame;
        this.clockFrame = null;
        if (frame != null) {
            frame.cancel();
        }
    }
}
