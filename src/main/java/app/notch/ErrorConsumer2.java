package app.notch;

/**
 * Receives the failure (a Throwable) of a load.
 */
public interface ErrorConsumer2 {
    void accept(Object error);
}
