package app.notch;

/** The payment server answered 401: carries the server's error code and message. */
public final class UnauthorizedException extends Exception {
    public final String code;

    public UnauthorizedException(String code, String message) {
        super(message);
        // a missing code becomes "", like CodedException2's detail
        this.code = code == null ? "" : code;
    }
}
