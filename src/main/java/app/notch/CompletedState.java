package app.notch;

/** Final state of a job that ended by failure or cancellation. */
public final class CompletedState {
    public final Throwable cause;

    public CompletedState(Throwable cause) {
        this.cause = cause;
    }
}
