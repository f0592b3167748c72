package app.notch;

/**
 * A charging reminder asked for while the window was collapsing; posted when it returns, it asks
 * again with the same level, percent and action.
 */
public final class QueuedReminder implements Runnable {
    public final ChargingWindowOwner owner;
    public final int level;
    public final int batteryPercent;
    public final Runnable pendingAction;

    public QueuedReminder(ChargingWindowOwner owner, int level, int batteryPercent, Runnable pendingAction) {
        this.owner = owner;
        this.level = level;
        this.batteryPercent = batteryPercent;
        this.pendingAction = pendingAction;
    }

    @Override
    public void run() {
        if (owner.isActive()) {
            owner.requestCharging(level, batteryPercent, pendingAction);
        }
    }
}
