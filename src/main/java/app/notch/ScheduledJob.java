package app.notch;

/** A scheduled step's handle: it can be cancelled, and runs a follow-up once it has completed. */
public interface ScheduledJob extends Cancelable {
    void onComplete(Runnable done);

    /** True until the step has completed or been cancelled. */
    boolean isRunning();
}
