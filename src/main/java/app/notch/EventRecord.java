package app.notch;

/**
 * One call-screening event: kind is 1 SYNC, 2 CAPTURE or 3 EXPIRED, and timestamp the screening
 * generation it belongs to, so listeners can drop stale events.
 */
public final class EventRecord {
    public final int kind;
    public final long timestamp;

    public EventRecord(int kind, long timestamp) {
        this.kind = kind;
        this.timestamp = timestamp;
    }
}
