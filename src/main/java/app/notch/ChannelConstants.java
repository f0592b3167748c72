package app.notch;

/**
 * Sizes and marker symbols shared by ChannelCore, its segments and its readers. Markers are
 * compared by identity only.
 */
public final class ChannelConstants {
    /** Slots per ChannelSegment. */
    public static final int SEGMENT_SIZE = 32;
    /** Plain spins a released slot tries before it marks the senders' counter and waits. */
    public static final int MAX_SPINS = 10000;

    // Slot states.
    public static final HingeState IN_BUFFER = new HingeState(2, "IN_BUFFER");
    public static final HingeState DONE_SND = new HingeState(2, "DONE_SND");
    public static final HingeState DONE_RCV = new HingeState(2, "DONE_RCV");
    public static final HingeState INTERRUPTED_SND = new HingeState(2, "INTERRUPTED_SND");
    public static final HingeState INTERRUPTED_RCV = new HingeState(2, "INTERRUPTED_RCV");
    public static final HingeState POISONED = new HingeState(2, "POISONED");
    /** A closed slot; also what a read of a closed and drained channel gives. */
    public static final HingeState CHAN_CLOSED = new HingeState(2, "CHANNEL_CLOSED");

    /** A ChannelReader holds no element: hasNext() has not run since the last read. */
    public static final HingeState NO_RECEIVE_RESULT = new HingeState(2, "NO_RECEIVE_RESULT");

    // The close handler slot once the channel is closed: no handler yet, or one already run.
    public static final HingeState CLOSE_HANDLER_CLOSED = new HingeState(2, "CLOSE_HANDLER_CLOSED");
    public static final HingeState CLOSE_HANDLER_INVOKED = new HingeState(2, "CLOSE_HANDLER_INVOKED");

    private ChannelConstants() {
    }
}
