package app.notch;

import android.util.Log;

/**
 * A start that waits for its preparation: it runs once the session is both prepared and asked to
 * start, whichever comes last. requestToken tells the current preparation from older ones.
 */
public final class StartupSession {
    public final Runnable starter;
    public long requestToken;
    public boolean prepared;
    public boolean startRequested;
    public boolean started;

    public StartupSession(Runnable starter) {
        this.starter = starter;
    }

    public final void startNow() {
        if (started) {
            return;
        }
        started = true;
        startRequested = false;
        starter.run();
    }

    /** Drops the preparation; a later one takes a new token. */
    public final void reset() {
        requestToken++;
        prepared = false;
        startRequested = false;
        started = false;
    }

    public final void reportError(Exception error) {
        Log.w("StartupSession", "preparation failed", error);
    }
}
