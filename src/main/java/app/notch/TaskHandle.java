/*
 * Cancelable handle whose close and cancel both just mark it closed and inactive. The scheduler,
 * host and callback it holds are not used by either method.
 */
package app.notch;

public final class TaskHandle implements AutoCloseable, Cancelable {
    public boolean closed;
    public boolean active;
    public final NativeWindowOwner scheduler;
    public final IslandContext host;
    public final NotchExpandGate callback;

    public TaskHandle(NativeWindowOwner scheduler, IslandContext host, NotchExpandGate callback) {
        this.scheduler = scheduler;
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final void close() {
        closed = true;
        active = false;
    }

    /** Cancelling the handle closes it. */
    @Override
    public final void cancel() {
        close();
    }
}
