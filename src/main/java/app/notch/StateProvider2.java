package app.notch;

/**
 * Supplies the current state.
 */
public interface StateProvider2 {
    Transformer getState();
}
