package app.notch;

import java.util.concurrent.CancellationException;

/**
 * A resumption that a dispatcher runs: it takes the state saved for its continuation and resumes
 * the continuation with it. resumeMode tells how the continuation is resumed.
 */
public abstract class ResumableTask implements Runnable {
    public int resumeMode;

    public ResumableTask(int resumeMode) {
        this.resumeMode = resumeMode;
    }

    /** The continuation that this task resumes. */
    public abstract Continuation getStackTraceElement();

    /** The state saved for the next resume; each call takes it. */
    public abstract Object takeState();

    public void onCancellation(Object takenState, CancellationException cause) {
    }

    public Throwable exceptionOf(Object state) {
        return state instanceof FailureResult ? ((FailureResult) state).exception : null;
    }

    public Object successOf(Object state) {
        return state;
    }

    /** A failure of the resume machinery itself: the first exception, with the second suppressed. */
    public final void handleFatalException(Throwable exception, Throwable finallyException) {
        if (exception == null && finallyException == null) {
            return;
        }
        if (exception != null && finallyException != null) {
            exception.addSuppressed(finallyException);
        }
        Throwable cause = exception != null ? exception : finallyException;
        throw new IllegalStateException("Fatal exception in coroutines machinery for " + this, cause);
    }

    @Override
    public final void run() {
        // Runs on the dispatcher's thread: the continuation resumes here, with its thread context.
        NotchUtils.dispatchResume(this, getStackTraceElement(), true);
    }
}
