package app.notch;

/**
 * A membership server reply with an error status: the HTTP status, the server's message and its
 * error code (empty when the reply had none).
 */
public final class ApiException extends Exception {
    public final int status;
    public final String errorCode;

    public ApiException(int status, String message, String errorCode) {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }
}
