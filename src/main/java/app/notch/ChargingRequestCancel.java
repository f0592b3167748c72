package app.notch;

/**
 * The handle requestCharging returns. Cancelling drops the charging request's pending work, but
 * only while generation still names that request; a later request is left alone. Kinds: 0 the
 * master switch was off, 1 another layout was visible, 2 the window was shown.
 */
public final class ChargingRequestCancel implements Cancelable {
    public final ChargingWindowOwner owner;
    public final long generation;
    public final int kind;

    public ChargingRequestCancel(ChargingWindowOwner owner, long generation, int kind) {
        this.owner = owner;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void cancel() {
        ChargingWindowOwner.checkMainThread();
        if (!this.owner.closed && this.owner.generation == this.generation) {
            this.owner.cancelPending();
        }
    }
}
