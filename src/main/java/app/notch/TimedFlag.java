/*
 * Immutable pair of a boolean flag and its timestamp; the constructor takes the timestamp first.
 */
package app.notch;

public final class TimedFlag {
    public final boolean flag;
    public final long timestamp;

    public TimedFlag(long timestamp, boolean flag) {
        this.flag = flag;
        this.timestamp = timestamp;
    }
}
