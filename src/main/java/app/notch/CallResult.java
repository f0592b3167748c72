package app.notch;

/** Outcome of a call-alert check: its status (2 shows the ongoing page's button) and any error. */
public final class CallResult {
    public final int status;
    public final Exception error;

    public CallResult(int status, Exception error) {
        this.status = status;
        this.error = error;
    }
}
