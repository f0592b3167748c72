package app.notch;

import java.util.NoSuchElementException;

/** Thrown by a read from a channel that was closed without a cause. */
public final class ClosedChannelError extends NoSuchElementException {
    public ClosedChannelError(String message) {
        super(message);
    }
}
