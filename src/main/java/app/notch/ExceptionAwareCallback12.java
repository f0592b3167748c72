package app.notch;

/**
 * Receives a result, or the exception that ended the work instead (result then null).
 */
public interface ExceptionAwareCallback12 extends ResultCallback12 {
    void onResult(Object result, Exception exception);
}
