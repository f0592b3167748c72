package app.notch;

import java.util.function.ToIntFunction;

/**
 * Unboxes a stored colour (an Integer) to its int value.
 */
public final class ColorIntMapper implements ToIntFunction {
    @Override
    public final int applyAsInt(Object color) {
        return (Integer) color;
    }
}
