package app.notch;

/** The weather place could not be resolved; delivered to the waiting session as error code 6. */
public final class PlaceLookupException extends RuntimeException {
    public PlaceLookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
