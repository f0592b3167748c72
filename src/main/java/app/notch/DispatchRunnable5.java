package app.notch;

/**
 * The last step of a VoIP continuation chain (the refused branch of start, or the end of a
 * DelayedTask4 chain): every kind settles the continuation without an error, as fail(null) does
 * on the other success paths.
 */
public final class DispatchRunnable5 implements Runnable {
    public final VoipContinuation continuation;
    public final int kind;

    public DispatchRunnable5(VoipContinuation continuation, int kind) {
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public final void run() {
        continuation.fail(null);
    }
}
