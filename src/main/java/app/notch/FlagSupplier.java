package app.notch;

import java.util.function.BooleanSupplier;

/**
 * A fixed condition: kind 2 (set when an owner closes) is always false; kind 0 (the neutral
 * condition that owners start with and fall back to) is always true.
 */
public final class FlagSupplier implements BooleanSupplier {
    public final int kind;

    public FlagSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return kind != 2;
    }
}
