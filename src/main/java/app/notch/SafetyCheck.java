package app.notch;

import java.util.function.BooleanSupplier;

/**
 * The condition of a live weather opening (kind 1, the only kind): the owner is still active and
 * still on the session the run stored before the opening started.
 */
public final class SafetyCheck implements BooleanSupplier {
    public final int kind;
    public final long generation;
    public final ExpandedWeatherOwner owner;

    public SafetyCheck(int kind, long generation, ExpandedWeatherOwner owner) {
        this.kind = kind;
        this.generation = generation;
        this.owner = owner;
    }

    @Override
    public final boolean getAsBoolean() {
        if (kind != 1) {
            throw new IllegalStateException("Unknown weather opening check " + kind);
        }
        return owner.isActive() && owner.sessionId == generation;
    }
}
