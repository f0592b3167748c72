package app.notch;

import java.util.concurrent.CancellationException;

/** The cancellation of a job, naming the job it cancelled. */
public final class JobCancellation extends CancellationException {
    public final transient JobBase job;

    public JobCancellation(String message, Throwable cause, JobBase job) {
        super(message);
        this.job = job;
        if (cause != null) {
            initCause(cause);
        }
    }
}
