package app.notch;

import java.util.function.BooleanSupplier;

/**
 * The permit of a music click's task: true only while the scene is active and neither a newer
 * click (token) nor a page change (pager generation) has happened since the task was scheduled.
 */
public final class ValidityCheckTask implements BooleanSupplier {
    public final MusicScene owner;
    public final long token;
    public final long generation;
    public final int kind;

    public ValidityCheckTask(MusicScene owner, long token, long generation, int kind) {
        this.owner = owner;
        this.token = token;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public final boolean getAsBoolean() {
        return owner.isActive() && token == owner.token && generation == owner.scene.pagerOwner.generation;
    }
}
