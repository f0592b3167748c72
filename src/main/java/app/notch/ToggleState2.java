/*
 * Pairs a fixed ResultCallback12 listener with a mutable visible flag, which starts false.
 */
package app.notch;

public final class ToggleState2 {
    public final ResultCallback12 listener;
    public boolean visible;

    public ToggleState2(ResultCallback12 listener) {
        this.listener = listener;
    }
}
