package app.notch;

/** Thrown when a gesture reaches an authority node that does not own its island function or route. */
public final class AuthorityException extends IllegalStateException {
    public AuthorityException(String message) {
        super(message);
    }
}
