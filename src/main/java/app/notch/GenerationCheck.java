package app.notch;

import java.util.function.BooleanSupplier;

/**
 * True while a weather return is still running the generation it had when this check was made.
 * kind is the caller's tag.
 */
public final class GenerationCheck implements BooleanSupplier {
    public final int kind;
    public final long generation;
    public final WeatherReturn owner;

    public GenerationCheck(int kind, long generation, WeatherReturn owner) {
        this.kind = kind;
        this.generation = generation;
        this.owner = owner;
    }

    @Override
    public boolean getAsBoolean() {
        return !owner.stopped && owner.generation == generation;
    }
}
