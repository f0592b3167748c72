package app.notch;

import android.os.Handler;
import android.os.Looper;

import java.util.WeakHashMap;

/**
 * The delayed panel reveals that are queued: the main-thread handler they run on and, per tracked
 * view (weakly held), the callback queued for it, so a view never has two.
 */
public final class DelayedCallbacks {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final WeakHashMap pending = new WeakHashMap();

    private DelayedCallbacks() {
    }
}
