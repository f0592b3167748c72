package app.notch;

/**
 * Posted by a PreDrawWaiter when it finishes: once the page was laid out the panel update runs,
 * otherwise the waiter's fallback runs.
 */
public final class PreDrawFinishTask implements Runnable {
    public final PreDrawWaiter waiter;
    public final boolean success;
    public final int kind;

    public PreDrawFinishTask(PreDrawWaiter waiter, boolean success, int kind) {
        this.waiter = waiter;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (success) {
            waiter.callback.run();
        } else {
            waiter.tracker.run();
        }
    }
}
