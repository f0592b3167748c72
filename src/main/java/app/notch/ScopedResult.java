package app.notch;

/**
 * What one lease request read: the store it read from, the lease it may install, the lease it saw
 * installed, the status code, whether the reads matched the session, and whether it must wait.
 */
public final class ScopedResult<L> {
    /** The PreferenceStores the request read from. */
    public final Object store;
    public final L candidate;
    public final L current;
    public final int status;
    public final boolean consistent;
    public final boolean deferred;

    public ScopedResult(Object store, L candidate, L current, int status, boolean consistent,
            boolean deferred) {
        this.store = store;
        this.candidate = candidate;
        this.current = current;
        this.status = status;
        this.consistent = consistent;
        this.deferred = deferred;
    }
}
