/*
 * Checked exception that wraps a throwable and also keeps it in the public cause field.
 */
package app.notch;

public final class WrappedException extends Exception {
    public final Throwable cause;

    public WrappedException(Throwable cause) {
        super(cause);
        this.cause = cause;
    }
}
