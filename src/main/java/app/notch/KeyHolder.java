package app.notch;

/**
 * Context element that exposes its ContextKey through getKey().
 */
public interface KeyHolder extends Transformer {
    ContextKey<?> getKey();
}
