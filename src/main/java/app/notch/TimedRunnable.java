package app.notch;

import java.util.function.BooleanSupplier;

/**
 * The condition of a clock page task (kind 0 from startTask, 1 from startTimedTask): it holds
 * while the task's token is still the page's newest request and the caller's own condition holds.
 */
public final class TimedRunnable implements BooleanSupplier {
    public final ClockPageController controller;
    public final long token;
    public final BooleanSupplier action;
    public final int kind;

    public TimedRunnable(ClockPageController controller, long token, BooleanSupplier action, int kind) {
        this.controller = controller;
        this.token = token;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 0:
            case 1:
                return this.controller.requestId == this.token && this.action.getAsBoolean();
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
