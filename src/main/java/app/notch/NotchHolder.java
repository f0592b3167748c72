package app.notch;

/**
 * Handle of one load started through NotchSettings. Cancelling closes it and cancels the load it
 * is waiting on; a load that completes after that is ignored by its callers through closed.
 */
public final class NotchHolder implements Cancelable {
    public final NotchSettings settings;
    public boolean closed;
    public Cancelable pendingLoad;

    public NotchHolder(NotchSettings settings) {
        this.settings = settings;
    }

    @Override
    public void cancel() {
        if (closed) {
            return;
        }
        closed = true;
        Cancelable load = pendingLoad;
        pendingLoad = null;
        if (load != null) {
            load.cancel();
        }
    }
}
