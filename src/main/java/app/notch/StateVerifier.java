package app.notch;

/**
 * Records whether a pooled object has been released to its pool.
 */
public final class StateVerifier {
    public volatile boolean isReleased;
}
