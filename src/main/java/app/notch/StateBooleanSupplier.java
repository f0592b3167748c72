/*
 * Reports whether a TimerController is active and still holds the subscriber in slots[0] as its
 * alarm, delayed or tick task.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class StateBooleanSupplier implements BooleanSupplier {
    /**
     * A one-element holder read on each call, so the subscriber can be stored after this supplier
     * is built.
     */
    public final MainThreadSubscriber[] slots;
    public final TimerController state;
    public final int kind;

    public StateBooleanSupplier(TimerController timerController, MainThreadSubscriber[] callbackArr, int i) {
        this.kind = i;
        this.state = timerController;
        this.slots = callbackArr;
    }

    @Override
    public final boolean getAsBoolean() {
        // Kind 0 checks alarmTask, kind 1 delayedTask, and any other kind tickTask. The comparison
        // is by identity, so a replaced task makes the result false.
        switch (this.kind) {
            case 0:
                TimerController timerController = this.state;
                return timerController.isActive() && timerController.alarmTask == this.slots[0];
            case 1:
                TimerController timerController2 = this.state;
                return timerController2.isActive() && timerController2.delayedTask == this.slots[0];
            default:
                TimerController timerController3 = this.state;
                return timerController3.isActive() && timerController3.tickTask == this.slots[0];
        }
    }
}
