package app.notch;

import android.os.Handler;

/**
 * One pending timeout at a time on a handler. token is bumped whenever the pending one is dropped,
 * so a timeout or follow-up that captured an older token does nothing when it runs.
 */
public final class FrameScheduler {
    public final Handler handler;
    public long token;
    public boolean pending;
    public Runnable timeout;

    public FrameScheduler(Handler handler) {
        this.handler = handler;
    }

    /** Drops the pending timeout, if any, and starts a new token. */
    public final void cancelAll() {
        Runnable current = timeout;
        if (current != null) {
            handler.removeCallbacks(current);
        }
        timeout = null;
        pending = false;
        token++;
    }

    /** Called before a new timeout is scheduled, so at most one is ever pending. */
    public final void reset() {
        cancelAll();
    }
}
