/*
 * Pairs an arbitrary value with a long timestamp, both fixed at construction.
 */
package app.notch;

public final class TimedValue {

    public final Object value;

    public final long timestamp;

    public TimedValue(long timestamp, Object value) {

        this.value = value;

        this.timestamp = timestamp;
    }
}
