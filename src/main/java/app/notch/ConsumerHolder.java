package app.notch;

import android.view.View;

/**
 * Ties a pre-draw hand-off to the presentation it belongs to and the state stamped when it was
 * armed. Once released it is no longer alive, and the hand-off only cancels pending work.
 */
public final class ConsumerHolder {
    public final Object presentation;
    public final ClockState state;
    /** Redrawn with the presentation's motion layout after deferred work (MotionLayoutRefresher). */
    public final View view;
    public boolean released;

    public ConsumerHolder(Object presentation, ClockState state, View view) {
        this.presentation = presentation;
        this.state = state;
        this.view = view;
    }

    public boolean isAlive() {
        return !this.released && ((IslandPresentation) this.presentation).isActive();
    }
}
