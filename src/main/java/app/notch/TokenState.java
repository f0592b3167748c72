/*
 * Pairs a timestamp with a state code; a token is ready only for its exact nonnegative timestamp
 * while in state 2 or 3.
 */
package app.notch;

public final class TokenState {
    public long timestamp;
    public int state;

    public boolean matchesTimestamp(final long expected) {
        return expected >= 0L && expected == timestamp;
    }

    public boolean isReady(final long expected) {
        return this.matchesTimestamp(expected) && (this.state == 2 || this.state == 3);
    }
}
