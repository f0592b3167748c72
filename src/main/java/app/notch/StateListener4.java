package app.notch;

/**
 * Receives the result of an online membership check: whether the feature is allowed, whether the
 * server confirmed it, and a message for the user (empty when there is none).
 */
public interface StateListener4 {
    void onStateChanged(boolean allowed, boolean confirmed, String message);
}
