package app.notch;

/** A handle with nothing behind it: never active, and cancelling it changes nothing. */
public final class NoopCancellable implements Cancellable {
    public final int kind;

    public NoopCancellable(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void cancel() {
        // Nothing was started, so there is nothing to stop.
    }
}
