package app.notch;

/** State of a job being cancelled: its work has not ended yet, rootCause is why it is cancelled. */
public final class ActiveNode implements ShapeState {
    public final Throwable rootCause;

    public ActiveNode(Throwable rootCause) {
        this.rootCause = rootCause;
    }

    public final boolean isCancelling() {
        return this.rootCause != null;
    }

    @Override
    public final boolean isActive() {
        return this.rootCause == null;
    }

    @Override
    public final FixedTrueState getValue() {
        return null;
    }
}
