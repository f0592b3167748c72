package app.notch;

import java.util.function.BooleanSupplier;

/**
 * A condition fixed when it is made: kind 0 always holds (a source that cannot be retired, as for
 * a notification classified inline), any other kind never does.
 */
public final class ConstantCondition implements BooleanSupplier {
    public final int kind;

    public ConstantCondition(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return kind == 0;
    }
}
