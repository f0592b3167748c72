package app.notch;

/** Unchecked wrapper around another throwable. */
public final class WrappedRuntimeException extends RuntimeException {

    /**
     * The cause is kept as given, and RuntimeException derives the message from it.
     */
    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }
}
