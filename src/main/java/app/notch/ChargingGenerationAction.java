package app.notch;

import java.util.concurrent.CancellationException;

/**
 * Completion of a charging step (0 show page, 1 unbound resize, 2 collapse page). A failure is
 * passed on only while the owner is active and still on the same generation; success and
 * cancellation need nothing more.
 */
public final class ChargingGenerationAction implements ResultCallback12 {
    public final ChargingWindowOwner owner;
    public final long generation;
    public final int kind;

    public ChargingGenerationAction(ChargingWindowOwner owner, long generation, int kind) {
        this.owner = owner;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void onResult(Object value, Exception exception) {
        ChargingWindowOwner owner = this.owner;
        if (owner.isActive() && this.generation == owner.generation && exception != null
                && !(exception instanceof CancellationException)) {
            owner.reportError(exception);
        }
    }
}
