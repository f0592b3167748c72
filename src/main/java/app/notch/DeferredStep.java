package app.notch;

/**
 * The step after a presentation's lead-in frames have played (kind 18): the presenter tries to
 * present the session the scheduled task was made for, as the forced path does at once.
 */
public final class DeferredStep implements Runnable {
    public final int kind;
    public final ScheduledAnimationTask task;

    public DeferredStep(ScheduledAnimationTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 18:
                // tryPresent drops the step itself when a newer session has started meanwhile.
                NotchPresenter.tryPresent(task.owner, task.expectedState);
                return;
            default:
                throw new IllegalStateException("Unknown deferred step kind " + this.kind);
        }
    }
}
