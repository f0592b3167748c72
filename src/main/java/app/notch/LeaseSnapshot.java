package app.notch;

/**
 * A lease that passed tryRenew, with the wall time it was accepted at; PreferenceCache.pendingResult
 * holds the newest one so later renewals never move the wall clock backwards.
 */
public final class LeaseSnapshot {
    public final CapabilityLease2 lease;
    public final long wallMs;

    public LeaseSnapshot(CapabilityLease2 lease, long wallMs) {
        this.lease = lease;
        this.wallMs = wallMs;
    }
}
