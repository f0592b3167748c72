package app.notch;

import android.os.Handler;

/**
 * Handle of one MusicConnector query: cancel drops the pending answer, so the callback is not told.
 */
public final class MusicConnection implements Cancelable {
    public final Handler handler;
    public volatile boolean cancelled;
    /** The posted answer, or null before the query finished. */
    public Runnable answer;

    public MusicConnection(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void cancel() {
        cancelled = true;
        Runnable pending = answer;
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
    }
}
