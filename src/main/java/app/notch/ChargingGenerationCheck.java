package app.notch;

import java.util.function.BooleanSupplier;

/** Holds while the charging owner is active and still on the generation it was made for. */
public final class ChargingGenerationCheck implements BooleanSupplier {
    public final int kind;
    public final long generation;
    public final ChargingWindowOwner owner;

    public ChargingGenerationCheck(int kind, long generation, ChargingWindowOwner owner) {
        this.kind = kind;
        this.generation = generation;
        this.owner = owner;
    }

    @Override
    public boolean getAsBoolean() {
        return this.owner.isActive() && this.owner.generation == this.generation;
    }
}
