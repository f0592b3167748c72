package app.notch;

/**
 * A request that failed for a reason its caller must see; a separate subtype, so result
 * forwarders pass it on instead of dropping it.
 */
public final class RequestException extends IllegalStateException {
    public RequestException(String message) {
        super(message);
    }
}
