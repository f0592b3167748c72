package app.notch;

/**
 * Context element that exposes its ElementKey through getKey().
 */
public interface KeyHolder extends ContextElement {
    ElementKey getKey();
}
