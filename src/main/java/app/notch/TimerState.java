/*
 * Holds a fixed start time plus a mutable selected index, which starts at -1, and an expired flag.
 */
package app.notch;

public final class TimerState {
    public final long startTime;
    public int selectedIndex = -1;
    public boolean expired;

    public TimerState(long start) {
        this.startTime = start;
    }
}
