package app.notch;

/** The notification that owns the download island: its key, the completed reading and dismissal. */
public final class LiveState {
    /** package|channel|key of the owning notification, or null while none owns the island. */
    public String activeKey;
    /** The progress recorded the first time progress equalled max; 0 until then. */
    public int completedProgress;
    public boolean dismissed;
}
