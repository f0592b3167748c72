/*
 * Pairs a message with a timestamp. The constructor rejects a null message with a
 * NullPointerException labeled "msg". Two instances are equal when both the message text and the
 * timestamp match.
 */
package app.notch;

import java.util.Objects;

public final class TimedMessage {
    public final long timestamp;
    public final String message;

    public TimedMessage(long timestamp, String message) {
        this.message = Objects.requireNonNull(message, "msg");
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimedMessage)) {
            return false;
        }
        TimedMessage that = (TimedMessage) other;
        String message2 = that.message;
        return message.equals(message2)
            && timestamp == that.timestamp;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal messages always share a hash
        // code.
        return message.hashCode() * 31
            + Long.hashCode(timestamp);
    }
}
