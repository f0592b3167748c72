/*
 * Callable that returns its stored color with the alpha channel replaced by 63 of 255, about 25
 * percent opacity.
 */
package app.notch;

import androidx.core.graphics.ColorUtils;
import java.util.concurrent.Callable;

public final class MaskedValueTask implements Callable<Object> {
    public final int kind;
    public final int value;

    public MaskedValueTask(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object call() {
        // Every kind gives the same result; for example opaque red 0xFFFF0000 becomes 0x3FFF0000,
        // boxed as an Integer.
        return switch (kind) {
            case 0 -> ColorUtils.setAlphaComponent(value, 63);
            case 1 -> ColorUtils.setAlphaComponent(value, 63);
            case 2 -> ColorUtils.setAlphaComponent(value, 63);
            case 3 -> ColorUtils.setAlphaComponent(value, 63);
            default -> ColorUtils.setAlphaComponent(value, 63);
        };
    }
}
