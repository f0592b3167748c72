package app.notch;

import java.util.function.BooleanSupplier;

/**
 * Tells a bitmap render whether its result is still wanted. Kind 0: while the music job it renders
 * for is still valid.
 */
public final class BitmapCallback implements BooleanSupplier {
    public final BindingHost request;
    public final int kind;

    public BitmapCallback(BindingHost request, int kind) {
        this.request = request;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return request.isValid();
    }
}
