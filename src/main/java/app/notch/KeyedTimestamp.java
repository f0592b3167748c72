package app.notch;

/** Pairs a key with a timestamp. */
public final class KeyedTimestamp {
    public final LeaseState key;
    public final long timestamp;
    /**
     * Neither value is checked, so a null key is stored as is.
     */
    public KeyedTimestamp(LeaseState key, long timestamp) { this.key = key; this.timestamp = timestamp; }
}
