package app.notch;

/**
 * Ends a music step once its show has run: the binding host completes with TRUE, as FlagSetter
 * does for consumer steps. kind tells the call sites apart (0 deferred show, 1 idle show).
 */
public final class HostResultRunnable implements Runnable {
    public final BindingHost host;
    public final int kind;

    public HostResultRunnable(BindingHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void run() {
        host.complete(Boolean.TRUE, null);
    }
}
