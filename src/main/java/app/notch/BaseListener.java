package app.notch;

/**
 * Marker for function-like callbacks; the typed callback interfaces extend it and add their own
 * methods.
 */
public interface BaseListener {
}
