package app.notch;

/**
 * Receives one value at a time (results, configuration events) from a dispatcher.
 */
public interface EventSink {
    void accept(Object value);
}
