package app.notch;

/** Binds one call's data into its overlay views; close() detaches it from them. */
public interface OverlayBinder {
    void close();
}
