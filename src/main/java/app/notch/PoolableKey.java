package app.notch;

/**
 * A key that can be handed back to its pool once a map no longer needs it.
 */
public interface PoolableKey {
    void offer();
}
