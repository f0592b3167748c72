package app.notch;

import java.io.IOException;

/** Wraps an {@link IOException} in an unchecked exception. */
public final class IoRuntimeException extends RuntimeException {
    public IoRuntimeException(IOException exception) {
        super(exception);
        this.cause = exception;
        // Both fields and getCause() refer to the same exception. Only storedCause can be
        // reassigned.
        this.storedCause = exception;
    }

    public final IOException cause;
    public IOException storedCause;
}
