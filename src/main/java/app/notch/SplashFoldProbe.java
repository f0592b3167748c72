package app.notch;

import android.app.Activity;

/**
 * The splash screen's one-shot fold check: TaskDispatcher2 kind 1 reads the first window layout
 * for the current token while the probe is attached, unreleased and still awaiting layout.
 */
public final class SplashFoldProbe implements AutoCloseable {
    public final Activity activity;
    public boolean attached;
    public boolean released;
    public boolean awaitingLayout;
    public boolean handled;
    public long currentToken;

    public SplashFoldProbe(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void close() {
        released = true;
    }
}
