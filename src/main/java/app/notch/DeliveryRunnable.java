package app.notch;

/**
 * Delivers a failed quick content load on the main thread (kind 16): like a successful load, it
 * applies only while the load is still the owner's current one, and clears the pending load.
 */
public final class DeliveryRunnable implements Runnable {
    public final QuickContentController panel;
    public final CancellableTask snapshot;
    public final ResultCallback12 callback;
    public final Exception error;
    public final int kind;

    public DeliveryRunnable(QuickContentController panel, CancellableTask snapshot, ResultCallback12 callback,
            Exception error, int kind) {
        this.panel = panel;
        this.snapshot = snapshot;
        this.callback = callback;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        CancellableTask snapshot = this.snapshot;
        if (snapshot.owner.isAttached() && !snapshot.cancelled && snapshot.delayMillis == snapshot.owner.loadGeneration) {
            panel.pendingLoad = null;
            callback.onResult(null, error);
        }
    }
}
