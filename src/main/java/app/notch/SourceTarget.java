package app.notch;

/** Receives what a notification source loaded. */
public interface SourceTarget {
    void onSourceLoaded(NotifySource source, Object value);
}
