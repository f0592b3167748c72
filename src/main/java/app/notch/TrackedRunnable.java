package app.notch;

/**
 * A step a NotificationDismissal posted (kind 16 on the handler, 17 on its motion layout). It
 * leaves the dismissal's list of scheduled steps, runs only while the dismissal can still run,
 * and lets a finished dismissal go once nothing is outstanding. Kind 15 is the scene-update step
 * handed to a scheduler as its callback.
 */
public final class TrackedRunnable implements Runnable, ResultCallback12 {
    public final NotificationDismissal dismissal;
    public final int kind;
    public final Runnable action;

    public TrackedRunnable(NotificationDismissal dismissal, int kind, Runnable action) {
        this.dismissal = dismissal;
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        // Kind 15: the scheduler's turn came (or failed); a failure is reported as the step's own.
        if (error == null) {
            this.dismissal.runWhenActive(this.action);
        } else {
            this.dismissal.runWhenActive(() -> {
                throw new IllegalStateException("Scene update step failed", error);
            });
        }
        this.dismissal.finishIfDone();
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
