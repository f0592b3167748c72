/*
 * Runnable that drives a RequestScheduler. Kind 0 pumps it unconditionally; any other kind is a
 * retry that clears retryScheduled and pumps only when a request is still pending.
 */
package app.notch;

public final class SimpleTask implements Runnable {
    public final int kind;
    public final RequestScheduler target;

    public SimpleTask(RequestScheduler requestScheduler, int i) {
        this.kind = i;
        this.target = requestScheduler;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.pump();
                return;
            default:
                RequestScheduler scheduler = this.target;
                // The flag is cleared even when nothing is pending, so it never stays set after
                // the retry has run.
                scheduler.retryScheduled = false;
                if (scheduler.pendingRequest != null) {
                    scheduler.pump();
                    return;
                }
                return;
        }
    }
}
