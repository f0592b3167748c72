/*
 * Returns true only when the owner's canRun() holds and the owner's lapTimer (mode 0) or tickTimer
 * (other modes) is the same object as slots[0]. The array is read on each call, so a later write
 * to slots[0] changes the answer. An empty array throws only when canRun() is true.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class SlotCheckSupplier implements BooleanSupplier {
    public final int mode;
    public final StopwatchController owner;
    public final MainThreadSubscriber[] slots;

    public SlotCheckSupplier(StopwatchController owner, MainThreadSubscriber[] slots, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.slots = slots;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.mode) {
            case 0: {
                StopwatchController owner2 = this.owner;
                if (!owner2.canRun() || owner2.lapTimer != this.slots[0]) {
                    return false;
                }
                return true;
            }
            default: {
                StopwatchController owner3 = this.owner;
                if (!owner3.canRun() || owner3.tickTimer != this.slots[0]) {
                    return false;
                }
                return true;
            }
        }
    }
}
