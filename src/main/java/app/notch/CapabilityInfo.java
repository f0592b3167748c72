package app.notch;

/**
 * One capability's membership status, read from the stored signed lease. A caller grants the
 * capability only when state is 2, level reaches requiredLevel, feature names the asked capability
 * and expiresAt is not before minExpiry.
 */
public final class CapabilityInfo {
    /** The lease status: 2 valid, 1 signed but outside its window, 0 absent, negative rejected. */
    public final int state;
    /** How far the credential got: 0 none, 1 signed lease, 2 lease in force, 3 capability granted. */
    public final int level;
    public final int requiredLevel;
    /** The asked capability when the lease grants it, else the empty string. */
    public final String feature;
    public final long expiresAt;
    public final long minExpiry;

    public CapabilityInfo(int state, int level, int requiredLevel, String feature, long expiresAt, long minExpiry) {
        this.state = state;
        this.level = level;
        this.requiredLevel = requiredLevel;
        this.feature = feature;
        this.expiresAt = expiresAt;
        this.minExpiry = minExpiry;
    }
}
