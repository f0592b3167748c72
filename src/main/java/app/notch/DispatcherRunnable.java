package app.notch;

/** The posted deadline of a music step (kind 3): when it fires, the step's host times out. */
public final class DispatcherRunnable implements Runnable {
    public final BindingHost host;
    public final int kind;

    public DispatcherRunnable(BindingHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.host.onTimeout();
    }
}
