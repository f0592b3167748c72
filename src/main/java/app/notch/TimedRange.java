/*
 * Immutable value holding an index, a count and a time value, with no behavior of its own.
 */
package app.notch;

public final class TimedRange {
    public final long timeMillis;
    public final int index;
    public final int count;

    public TimedRange(int index, int count, long timeMillis) {
        this.timeMillis = timeMillis;
        this.index = index;
        this.count = count;
    }
}
