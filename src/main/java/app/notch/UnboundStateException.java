/*
 * IllegalStateException whose message always starts with the text UNBOUND and a space.
 */
package app.notch;

public final class UnboundStateException extends IllegalStateException {
    public UnboundStateException(String message) {
        super("UNBOUND ".concat(message));
    }
}
