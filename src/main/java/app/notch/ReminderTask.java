/*
 * Timer callback for ChargingWindowOwner that does nothing unless the owner is active and its
 * generation still equals the token captured at construction, so tasks left from an earlier
 * generation are ignored. Kind 0 clears originalTimeout and refreshes charging; any other kind
 * clears deadlineTimeout and reports an IllegalStateException if pendingAction is still set.
 */
package app.notch;

public final class ReminderTask implements Runnable {
    public final int kind;
    public final ChargingWindowOwner scheduler;
    public final long token;

    public ReminderTask(ChargingWindowOwner scheduler, long token, int type) {
        this.kind = type;
        this.scheduler = scheduler;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ChargingWindowOwner scheduler = this.scheduler;
                if (!scheduler.isActive() || this.token != scheduler.generation) {
                    return;
                }
                scheduler.originalTimeout = null;
                scheduler.refreshCharging();
                return;
            default:
                ChargingWindowOwner scheduler2 = this.scheduler;
                if (!scheduler2.isActive() || this.token != scheduler2.generation) {
                    return;
                }
                scheduler2.deadlineTimeout = null;
                if (scheduler2.pendingAction != null) {
                    scheduler2.reportError(new IllegalStateException("Original charging event exceeded 30000ms before real reminder handoff"));
                    return;
                }
                return;
        }
    }
}
