/*
 * Wraps a BooleanSupplier so it reports true only while the owning NoticePanel is active, its
 * ticket still equals the generation captured at construction, and the wrapped condition holds.
 * The checks short-circuit in that order, so the wrapped condition is not evaluated once the panel
 * is inactive or its ticket has changed.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class GuardedCondition2 implements BooleanSupplier {
    public final int kind;
    public final NoticePanel owner;
    public final long generation;
    public final BooleanSupplier condition;

    public GuardedCondition2(
            NoticePanel owner,
            long generation,
            BooleanSupplier condition,
            int kind
    ) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.condition = condition;
    }

    @Override
    public final boolean getAsBoolean() {
        // Each value of kind, whether 0, 1 or anything else, runs the same three-part test.
        switch (kind) {
            case 0:
                return owner.isActive()
                        && owner.ticket == generation && condition.getAsBoolean();
            case 1:
                return owner.isActive()
                        && owner.ticket == generation && condition.getAsBoolean();
            default:
                return owner.isActive()
                        && owner.ticket == generation && condition.getAsBoolean();
        }
    }
}
