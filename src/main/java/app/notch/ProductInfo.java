package app.notch;

/**
 * The last membership status snapshot from the server: status, source, product, flags, expiry and
 * the server time it was taken at, with the elapsed realtime of that moment. Times "now" are
 * elapsed realtime; server time is carried forward from the snapshot on that clock.
 */
public final class ProductInfo {
    public final String status;
    public final String source;
    /** "month", "year" or "lifetime". */
    public final String productId;
    public final boolean active;
    public final boolean lifetime;
    /** A legacy lifetime purchase still being moved over; no offer is made meanwhile. */
    public final boolean legacyLifetimePending;
    public final long expiresMs;
    public final long serverMs;
    public final long elapsedMs;

    public ProductInfo(String status, String source, String productId, boolean active, boolean lifetime,
                       boolean legacyLifetimePending, long expiresMs, long serverMs, long elapsedMs) {
        this.status = status == null ? "" : status;
        this.source = source == null ? "" : source;
        this.productId = productId == null ? "" : productId;
        this.active = active;
        this.lifetime = lifetime;
        this.legacyLifetimePending = legacyLifetimePending;
        this.expiresMs = expiresMs;
        this.serverMs = serverMs;
        this.elapsedMs = elapsedMs;
    }

    /** Server time now, or -1 when the clock went back since the snapshot (a reboot). */
    public final long serverNowMs(long nowElapsed) {
        if (serverMs <= 0L || nowElapsed < elapsedMs) return -1L;
        return serverMs + (nowElapsed - elapsedMs);
    }

    /** How long ago the snapshot was taken; Long.MAX_VALUE when that cannot be told. */
    public final long snapshotAgeMs(long nowElapsed) {
        return nowElapsed < elapsedMs ? Long.MAX_VALUE : nowElapsed - elapsedMs;
    }

    /** Time the snapshot still gave the membership; Long.MAX_VALUE for one with no end. */
    public final long remainingMillis(long nowElapsed) {
        if (lifetime || expiresMs <= 0L || serverMs <= 0L) return Long.MAX_VALUE;
        return expiresMs - serverMs;
    }

    /** Time left now by server time; 0 when there is no end or no trusted time. */
    public final long graceMillis(long nowElapsed) {
        long now = serverNowMs(nowElapsed);
        if (lifetime || expiresMs <= 0L || now < 0L) return 0L;
        return expiresMs - now;
    }

    /** Time left of the trial now; 0 when unknown or over. */
    public final long trialRemaining(long nowElapsed) {
        return Math.max(0L, graceMillis(nowElapsed));
    }
}
