package app.notch;

/**
 * Result of verifying one signed capability lease: its status (2 valid, 1 expired, negative for a
 * rejected lease) and the signed values it carried. Built only by EditorCommit.buildResult.
 */
public final class LeaseRequest {
    public final int status;
    public final long generation;
    public final long wallMs;
    public final long notBeforeMs;
    public final long expiresAtMs;
    public final long memberExpiresAtMs;
    public final long offlineUntilMs;
    public final String signerSha256;
    public final long versionCode;
    public final String releaseId;
    public final String signedAccountId;
    public final String signedMembershipId;
    public final String deviceId;
    public final String deviceKeyId;
    public final String challengeNonce;
    public final String productId;
    public final String[] capabilities;

    public LeaseRequest(int status, long generation, long wallMs, long notBeforeMs, long expiresAtMs,
            long memberExpiresAtMs, long offlineUntilMs, String signerSha256, long versionCode,
            String releaseId, String signedAccountId, String signedMembershipId, String deviceId,
            String deviceKeyId, String challengeNonce, String productId, String[] capabilities) {
        this.status = status;
        this.generation = generation;
        this.wallMs = wallMs;
        this.notBeforeMs = notBeforeMs;
        this.expiresAtMs = expiresAtMs;
        this.memberExpiresAtMs = memberExpiresAtMs;
        this.offlineUntilMs = offlineUntilMs;
        this.signerSha256 = signerSha256;
        this.versionCode = versionCode;
        this.releaseId = releaseId;
        this.signedAccountId = signedAccountId;
        this.signedMembershipId = signedMembershipId;
        this.deviceId = deviceId;
        this.deviceKeyId = deviceKeyId;
        this.challengeNonce = challengeNonce;
        this.productId = productId;
        this.capabilities = capabilities;
    }
}
