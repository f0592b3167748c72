package app.notch;

/** The account session changed while a request was running, so its answer belongs to the old one. */
public final class StaleSessionException extends Exception {
    public StaleSessionException() {
        super("Account session changed during the request");
    }
}
