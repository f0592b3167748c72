package app.notch;

/**
 * A failed result value: it carries the exception in place of a value. handled records whether the
 * failure has already been reported.
 */
public final class FailureResult {
    public final Throwable exception;
    public boolean handled;

    public FailureResult(Throwable exception, boolean handled) {
        this.exception = exception;
        this.handled = handled;
    }
}
