package app.notch;

/** One licence-lease request session: what was sent, and what the server's challenge bound to it. */
public final class CallRecord2 {
    public long requestServerMs;
    public boolean invalidated;
    public boolean serverClockTrusted;
    public boolean memberCompat;
    public String accountId = "";
    public String membershipId = "";
    public String deviceKeyId = "";
    public String challengeNonce = "";
    public final long epoch;
    public final DigestedValue membership;
    public final long storeSequence;
    public final String ownerDigest;
    public final String tokenDigest;
    public final String requestKey;
    public final long startElapsedMs;
    public long deadlineElapsedMs;
    public final String sessionDigest;
    public final String packageName;
    public final String signerSha256;
    public final long versionCode;
    public final String deviceId;
    public final String[] requestedCapabilities;

    /**
     * A null membership or capability array throws here. Membership fields are copied once and do not follow
     * later changes.
     */
    public CallRecord2(long epoch, long startElapsedMs, DigestedValue membership, String requestKey, String packageName, String signerSha256, long versionCode, String deviceId, String[] requestedCapabilities) {
        this.epoch = epoch;
        this.membership = membership;
        this.storeSequence = membership.id;
        this.ownerDigest = membership.trimmedHash;
        this.tokenDigest = membership.textHash;
        this.requestKey = requestKey;
        this.startElapsedMs = startElapsedMs;
        // Records expire ten minutes after they start.
        this.deadlineElapsedMs = startElapsedMs + 600000L;
        this.sessionDigest = membership.keyedHash;
        this.packageName = packageName;
        this.signerSha256 = signerSha256;
        this.versionCode = versionCode;
        this.deviceId = deviceId;
        // A copy of values is stored, so later changes to the caller's array do not reach this
        // record.
        this.requestedCapabilities = (String[]) requestedCapabilities.clone();
    }
}
