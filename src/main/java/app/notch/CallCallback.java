package app.notch;

/**
 * Completion of an asynchronous island step: a result, or the error that ended it (the result is
 * then null).
 */
public interface CallCallback extends ResultCallback12 {
    void onResult(Object result, Exception error);
}
