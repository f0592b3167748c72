package app.notch;

/**
 * Told the value a liquid slider settles on when the gesture ends.
 */
public interface ClickListener {
    void onValueCommitted(float value);
}
