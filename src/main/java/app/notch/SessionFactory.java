package app.notch;

/** Starts an island session step that reports to the given dispatcher; returns its cancel handle. */
public interface SessionFactory {
    Cancelable startSession(ResultDispatcher dispatcher);
}
