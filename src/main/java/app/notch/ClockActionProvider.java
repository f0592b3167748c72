package app.notch;

import java.util.function.BooleanSupplier;

/**
 * Gate of a clock tap (timer or stopwatch page): it holds while the island's clock service is
 * active and the tapped view is still the active gesture target.
 */
public final class ClockActionProvider implements BooleanSupplier {
    public final AuthorityNodeHolder holder;
    public final int kind;
    public final GestureSnapshot request;

    public ClockActionProvider(AuthorityNodeHolder holder, int kind, GestureSnapshot request) {
        this.holder = holder;
        this.kind = kind;
        this.request = request;
    }

    @Override
    public boolean getAsBoolean() {
        return this.holder.clockService.isActive() && this.request.isActiveTarget();
    }
}
