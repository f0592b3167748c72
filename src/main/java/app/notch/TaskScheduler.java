package app.notch;

import android.os.Handler;
import android.os.Looper;

/**
 * The scene's scheduler: runs a callback on the main looper after the work already queued there
 * (the current layout pass), answering it with no value. The returned handle removes it.
 */
public final class TaskScheduler {
    public final Handler handler;

    public TaskScheduler(Handler handler) {
        this.handler = handler;
    }

    public TaskScheduler() {
        this(new Handler(Looper.getMainLooper()));
    }

    public Cancelable schedule(ResultCallback12 callback) {
        Runnable step = () -> callback.onResult(null, null);
        if (!handler.post(step)) {
            callback.onResult(null, new IllegalStateException("Scheduler looper is not accepting work"));
            return () -> { };
        }
        return () -> handler.removeCallbacks(step);
    }
}
