package app.notch;

/** Reads the outcome of a Kotlin-style result value: a FailureResult holds the exception. */
public final class ResultUtils {

    private ResultUtils() {
    }

    /** The failure's exception, or null for a successful value. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof FailureResult ? ((FailureResult) result).exception : null;
    }
}
