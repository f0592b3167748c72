package app.notch;

/**
 * Reads a ChannelCore in order: hasNext() waits for the next element and keeps it in
 * receiveResult until the caller takes it (and puts NO_RECEIVE_RESULT back).
 */
public final class ChannelReader {
    public final ChannelCore channel;
    public Object receiveResult = ChannelConstants.NO_RECEIVE_RESULT;

    public ChannelReader(ChannelCore channel) {
        this.channel = channel;
    }

    /**
     * True when an element is waiting in receiveResult. Once the channel is closed and drained,
     * false after a normal close; the close cause is thrown otherwise.
     */
    public boolean hasNext() throws Throwable {
        Object result = this.receiveResult;
        if (result != ChannelConstants.NO_RECEIVE_RESULT && result != ChannelConstants.CHAN_CLOSED) {
            return true;
        }
        result = this.channel.receiveOrClosed();
        this.receiveResult = result;
        if (result != ChannelConstants.CHAN_CLOSED) {
            return true;
        }
        Throwable cause = this.channel.closeCause();
        if (cause == null) {
            return false;
        }
        throw cause;
    }
}
