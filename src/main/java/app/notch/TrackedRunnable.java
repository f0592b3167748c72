package app.notch;

/**
 * A step a NotificationDismissal posted (kind 16 on the handler, 17 on its motion layout). It
 * leaves the dismissal's list of scheduled steps, runs only while the dismissal can still run,
 * and lets a finished dismissal go once nothing is outstanding.
 */
public final class TrackedRunnable implements Runnable {
    public final NotificationDismissal dismissal;
    public final int kind;
    public final Runnable action;

    public TrackedRunnable(NotificationDismissal dismissal, int kind, Runnable action) {
        this.dismissal = dismissal;
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 16:
            case 17:
                this.dismissal.scheduledRunnables.remove(this);
                this.dismissal.runWhenActive(this.action);
                // With this step gone the dismissal may have nothing left outstanding.
                this.dismissal.finishIfDone();
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
