package app.notch;

/**
 * One observation of the installed package: identity, archive, manifest and runtime codes (0 when
 * nothing was found, otherwise flag bits), counts and the digests they were read from.
 */
public final class SecurityEvidence {
    public final int packageIdentityCode;
    public final int archiveStructureCode;
    public final int manifestSurfaceCode;
    public final int nativeRuntimeCode;
    public final int dexCount;
    public final int componentCount;
    public final long checkedAtMs;
    public final String signerSha256;
    public final String componentDigest;
    public final String archiveEvidenceDigest;
    public final String riskDigest;

    public SecurityEvidence(int packageIdentityCode, int archiveStructureCode, int manifestSurfaceCode,
                            int nativeRuntimeCode, int dexCount, int componentCount, long checkedAtMs,
                            String signerSha256, String componentDigest, String archiveEvidenceDigest,
                            String riskDigest) {
        this.packageIdentityCode = packageIdentityCode;
        this.archiveStructureCode = archiveStructureCode;
        this.manifestSurfaceCode = manifestSurfaceCode;
        this.nativeRuntimeCode = nativeRuntimeCode;
        this.dexCount = dexCount;
        this.componentCount = componentCount;
        this.checkedAtMs = checkedAtMs;
        this.signerSha256 = signerSha256;
        this.componentDigest = componentDigest;
        this.archiveEvidenceDigest = archiveEvidenceDigest;
        this.riskDigest = riskDigest;
    }
}
