package app.notch;

/**
 * Ties a pre-draw hand-off to the presentation it belongs to and the state stamped when it was
 * armed. Once released it is no longer alive, and the hand-off only cancels pending work.
 */
public final class ConsumerHolder {
    public final Object presentation;
    public final ClockState state;
    public boolean released;

    public ConsumerHolder(Object presentation, ClockState state) {
        this.presentation = presentation;
        this.state = state;
    }

    public boolean isAlive() {
        return !this.released && ((IslandPresentation) this.presentation).isActive();
    }
}
