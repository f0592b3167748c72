package app.notch;

/**
 * A call listener paired with a visible flag that callers set; starts false.
 */
public final class ToggleState2 {
    public final CallCallback listener;
    public boolean visible;

    public ToggleState2(CallCallback listener) {
        this.listener = listener;
    }
}
