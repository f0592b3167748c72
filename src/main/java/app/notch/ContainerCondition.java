package app.notch;

import java.util.function.BooleanSupplier;

/**
 * Admission check of work started for a notification container (kind 5): true while the container
 * is still available and the caller's own condition holds.
 */
public final class ContainerCondition implements BooleanSupplier {
    public final Container container;
    public final int kind;
    public final BooleanSupplier condition;

    public ContainerCondition(Container container, int kind, BooleanSupplier condition) {
        this.container = container;
        this.kind = kind;
        this.condition = condition;
    }

    @Override
    public final boolean getAsBoolean() {
        return container.isAvailable() && condition.getAsBoolean();
    }
}
