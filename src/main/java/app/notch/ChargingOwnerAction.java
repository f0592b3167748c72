package app.notch;

/**
 * Work a charging guard runs when it lets go. Kind 2 collapses the charging window, as the
 * reminder timeout would have done without a guard.
 */
public final class ChargingOwnerAction implements Runnable {
    public final ChargingWindowOwner owner;
    public final int kind;

    public ChargingOwnerAction(ChargingWindowOwner owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.owner.isActive()) {
            this.owner.refreshCharging();
        }
    }
}
