package app.notch;

/** The moment a pre-draw hand-off was armed, handed on with the view it was armed for. */
public final class ClockState {
    public final long timestamp;

    public ClockState(long timestamp) {
        this.timestamp = timestamp;
    }
}
