package app.notch;

/** Outcome of launching a notification's content: a code (1 sent, 3 disabled, 5 no intent, 7 failed) and the failure. */
public final class LaunchResult {
    public final int code;
    public final Exception error;

    public LaunchResult(int code, Exception error) {
        this.code = code;
        this.error = error;
    }
}
