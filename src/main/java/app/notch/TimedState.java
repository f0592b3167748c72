/*
 * Immutable pair of a CapabilityLease2 and a long elapsed value.
 */
package app.notch;

public final class TimedState {

    public final CapabilityLease2 state;
    public final long elapsed;

    public TimedState(CapabilityLease2 state, long elapsed) {
        this.state = state;
        this.elapsed = elapsed;
    }
}
