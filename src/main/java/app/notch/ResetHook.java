package app.notch;

/** Puts a selection back to its starting state. */
public interface ResetHook {
    void reset();
}
