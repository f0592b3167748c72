/*
 * Checked exception that adds an integer code and a detail string to the usual message and cause.
 */
package app.notch;

// Exception carrying an integer code and an optional detail text.
public final class CodedException extends Exception {
    public final int code;
    public final String detail;

    public CodedException(int code, String message) {
        this(code, message, null, "");
    }

    public CodedException(int code, String message, Throwable cause) {
        this(code, message, cause, "");
    }

    public CodedException(int code, String message, Throwable cause, String detail) {
        super(message, cause);
        this.code = code;
        // A null detail becomes empty, so detail is never null. The shorter constructors pass an
        // empty detail.
        this.detail = (detail == null) ? "" : detail;
    }
}
