/*
 * Builds a capability lease from the saved session preferences and a lease request, then answers
 * two questions: whether the lease is accepted, and whether it may be renewed right now. The
 * constructor captures the signed lease text, its SHA-256 digest, a per-account key, a validity
 * window and one paired reading of the wall and elapsed clocks. isAccepted compares these values
 * with the acceptance entries stored in the same preference map. tryRenew reads the three
 * preference stores twice and requires both reads to agree with each other and with the in-memory
 * session. It then checks an anchored time against the window and publishes a LeaseSnapshot
 * through a shared AtomicReference.
 */
package app.notch;

import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class CapabilityLease2 {
    public final long anchorElapsedMs;
    public final long anchorServerMs;
    public final String signedAccountId;
    public final String signedMembershipId;
    public final String signedLease;
    public final String envelopeDigest;
    public final String accountKey;
    public final String releaseId;
    public final boolean borderEnabled;
    /**
     * Earliest of the request expiry, the offline-until time and the membership expiry. For
     * example, expiry 1000, offline-until 800 and membership 900 give 800.
     */
    public final long maxLeaseMs;
    /**
     * Holds request.notBeforeMs; tryRenew accepts an anchored time up to 300000 ms before this
     * value.
     */
    public final long graceMs;
    public final long generation;
    /**
     * bootWallMs and bootElapsedMs are read together at the end of the constructor, so tryRenew
     * can predict the wall clock from elapsed time.
     */
    public final long bootWallMs;
    public final long bootElapsedMs;
    public final SessionState2 prefs;

    public CapabilityLease2(SessionState2 sessionState, LeaseRequest request) {
        this.prefs = sessionState;
        HashMap extraPrefs = (HashMap) sessionState.extraPrefs;
        Object value = extraPrefs.get("signed_capability_lease");
        // A missing or non-string lease becomes empty, and isAccepted rejects an empty lease.
        this.signedLease = value instanceof String s ? s : "";
        this.envelopeDigest = PackageIntegrityChecker.sha256Hex(signedLease.getBytes(StandardCharsets.UTF_8));
        // Combines the membership, device and release IDs into the suffix of the accepted_* keys
        // that isAccepted reads.
        this.accountKey = EditorCommit.leaseDigestKey(request.signedMembershipId, request.deviceId, request.releaseId);
        this.releaseId = request.releaseId;
        this.signedAccountId = request.signedAccountId;
        this.signedMembershipId = request.signedMembershipId;
        this.generation = request.generation;
        long lifetimeMs = Long.MAX_VALUE;
        // For the "lifetime" product the membership expiry is left at Long.MAX_VALUE, so it drops
        // out of the min below.
        if (!"lifetime".equals(request.productId)) {
            lifetimeMs = request.memberExpiresAtMs;
        }
        this.maxLeaseMs = Math.min(request.expiresAtMs, Math.min(request.offlineUntilMs, lifetimeMs));
        this.graceMs = request.notBeforeMs;
        // 0 and -1 are the fallbacks passed to longOrDefault for these two anchor entries.
        this.anchorServerMs = PreferenceCache.longOrDefault(0L, extraPrefs.get("anchor_server_ms"));
        this.anchorElapsedMs = PreferenceCache.longOrDefault(-1L, extraPrefs.get("anchor_elapsed_ms"));
        boolean hasBorder = false;
        String[] features = request.capabilities;
        int i = 0;
        int length = features.length;
        // Linear scan for an exact "feature.border" entry that stops at the first match; an empty
        // array leaves the flag false.
        while (true) {
            if (i >= length) {
                break;
            }
            if (!"feature.border".equals(features[i])) {
                i++;
            } else {
                hasBorder = true;
                break;
            }
        }
        this.borderEnabled = hasBorder;
        this.bootElapsedMs = SystemClock.elapsedRealtime();
        this.bootWallMs = System.currentTimeMillis();
    }

    /**
     * True only when every check holds: the lease is non-empty, the stored generation and envelope
     * digest for this account key match, the stored signed account, membership and release IDs
     * match, and activeCall holds non-empty string values for token and install_id_v2. A missing
     * entry fails its check because equals against null is false.
     */
    public final boolean isAccepted() {
        HashMap extraPrefs = (HashMap) prefs.extraPrefs;
        return !signedLease.isEmpty()
                && generation == PreferenceCache.longOrDefault(-1L, extraPrefs.get("accepted_generation." + accountKey))
                && envelopeDigest.equals(extraPrefs.get("accepted_envelope_digest." + accountKey))
                && signedAccountId.equals(extraPrefs.get("accepted_signed_account_id"))
                && signedMembershipId.equals(extraPrefs.get("accepted_signed_membership_id"))
                && releaseId.equals(extraPrefs.get("release_id"))
                && !((((HashMap) prefs.activeCall).get("token") instanceof String token) ? token : "").isEmpty()
                && !((((HashMap) prefs.activeCall).get("install_id_v2") instanceof String installId) ? installId : "").isEmpty();
    }

    public final boolean tryRenew(PreferenceStores stores, boolean requireDurableConfirmation) {
        long elapsedBeforeMs = SystemClock.elapsedRealtime();
        long wallBeforeMs = System.currentTimeMillis();
        // Predicted wall time is the boot wall time plus the elapsed time since construction. With
        // boot wall 1,000,000, boot elapsed 50,000 and current elapsed 110,000, the prediction is
        // 1,060,000, so the wall clock must lie between 760,000 and 1,360,000. An elapsed value
        // below the boot reading also fails.
        long expectedBeforeMs = bootWallMs + elapsedBeforeMs - bootElapsedMs;
        if (elapsedBeforeMs < bootElapsedMs
                || wallBeforeMs < expectedBeforeMs - 300000L
                || wallBeforeMs > expectedBeforeMs + 300000L
                || requireDurableConfirmation && EditorCommit.durableUnconfirmed) {
            return false;
        }
        // Each counter is read before and after the store reads. An odd commit counter, or either
        // counter changing during the read, sets that value to -1, and the check below rejects -1.
        long beforeCommitGeneration = EditorCommit.COMMIT_COUNTER.get();
        long beforeSnapshotGeneration = PreferenceCache.snapshotCounter.get();
        Map<String, ?> beforeActive = stores.identityPrefs.getAll();
        Map<String, ?> beforeCall = stores.keyPrefs.getAll();
        Map<String, ?> beforeState = stores.statePrefs.getAll();
        // Only the listed keys are kept, so the comparison ignores other entries in these stores.
        beforeActive = PreferenceCache.copyPresentEntries(beforeActive,
                new String[]{"token", "user_id", "install_id_v2", "device_identity_version"});
        beforeCall = PreferenceCache.copyPresentEntries(beforeCall, new String[]{"device_key_id"});
        Map<String, Object> beforeSanitizedState = new HashMap<>();
        // State entries are kept only if isRetainedKey accepts the key, and checkPreferenceType
        // runs on each kept value before it is stored.
        for (Map.Entry<String, ?> entry : beforeState.entrySet()) {
            if (PreferenceCache.isRetainedKey(entry.getKey())) {
                String key = entry.getKey();
                Object value = entry.getValue();
                PreferenceCache.checkPreferenceType(value);
                beforeSanitizedState.put(key, value);
            }
        }
        long beforeObservedMs = PreferenceCache.longOrDefault(0L, beforeState.get("max_observed_wall_ms"));
        if (beforeCommitGeneration != EditorCommit.COMMIT_COUNTER.get() || (beforeCommitGeneration & 1L) != 0L) {
            beforeCommitGeneration = -1L;
        }
        if (beforeSnapshotGeneration != PreferenceCache.snapshotCounter.get()) {
            beforeSnapshotGeneration = -1L;
        }
        // Repeats the same read; if the two reads differ, a write landed between them.
        long afterCommitGeneration = EditorCommit.COMMIT_COUNTER.get();
        long afterSnapshotGeneration = PreferenceCache.snapshotCounter.get();
        Map<String, ?> afterActive = stores.identityPrefs.getAll();
        Map<String, ?> afterCall = stores.keyPrefs.getAll();
        Map<String, ?> afterState = stores.statePrefs.getAll();
        afterActive = PreferenceCache.copyPresentEntries(afterActive,
                new String[]{"token", "user_id", "install_id_v2", "device_identity_version"});
        afterCall = PreferenceCache.copyPresentEntries(afterCall, new String[]{"device_key_id"});
        Map<String, Object> afterSanitizedState = new HashMap<>();
        for (Map.Entry<String, ?> entry : afterState.entrySet()) {
            if (PreferenceCache.isRetainedKey(entry.getKey())) {
                String key = entry.getKey();
                Object value = entry.getValue();
                PreferenceCache.checkPreferenceType(value);
                afterSanitizedState.put(key, value);
            }
        }
        long afterObservedMs = PreferenceCache.longOrDefault(0L, afterState.get("max_observed_wall_ms"));
        if (afterCommitGeneration != EditorCommit.COMMIT_COUNTER.get() || (afterCommitGeneration & 1L) != 0L) {
            afterCommitGeneration = -1L;
        }
        if (afterSnapshotGeneration != PreferenceCache.snapshotCounter.get()) {
            afterSnapshotGeneration = -1L;
        }

        // Renewal fails unless the session counters are non-negative and equal to the first read's
        // counters, the session maps equal the first read's filtered maps, and both reads match
        // exactly.
        if (prefs.generation < 0
                || prefs.epochB < 0
                || prefs.generation != beforeCommitGeneration
                || prefs.epochB != beforeSnapshotGeneration
                || !((HashMap) prefs.activeCall).equals(beforeActive)
                || !((HashMap) prefs.callState).equals(beforeCall)
                || !((HashMap) prefs.extraPrefs).equals(beforeSanitizedState)
                || beforeCommitGeneration < 0
                || beforeSnapshotGeneration < 0
                || beforeCommitGeneration != afterCommitGeneration
                || beforeSnapshotGeneration != afterSnapshotGeneration
                || !beforeActive.equals(afterActive)
                || !beforeCall.equals(afterCall)
                || !beforeSanitizedState.equals(afterSanitizedState)) {
            return false;
        }
        // max_observed_wall_ms must be stable across both reads and not below prefs.sequence.
        if (beforeObservedMs != afterObservedMs || afterObservedMs < prefs.sequence) {
            return false;
        }
        AtomicReference<LeaseSnapshot> pending = PreferenceCache.pendingResult;
        LeaseSnapshot current = pending.get();
        // The anchor is the larger of the observed maximum and either the pending snapshot's wall
        // time (when that snapshot belongs to matching state) or the boot wall time.
        long anchorWallMs = Math.max(afterObservedMs,
                current == null || !current.lease.prefs.matchesState(prefs) ? bootWallMs : current.wallMs);
        long candidateMs = EditorCommit.computeAnchoredWallMs(
                wallBeforeMs, anchorWallMs, anchorServerMs, anchorElapsedMs, elapsedBeforeMs);
        // Long.MIN_VALUE is treated as a rejected result. Otherwise the candidate must fall in
        // graceMs - 300000 .. maxLeaseMs; with graceMs 10,000,000, a candidate of 9,750,000 passes
        // and 9,600,000 fails.
        if (candidateMs == Long.MIN_VALUE || candidateMs + 300000L < graceMs || candidateMs > maxLeaseMs) {
            return false;
        }
        // Publishes the larger of the anchor and the current wall reading, so the stored time is
        // never below the anchor.
        LeaseSnapshot next = new LeaseSnapshot(this, Math.max(anchorWallMs, wallBeforeMs));
        // The loop retries while the reference still holds current. If another writer changed it,
        // the winner is re-checked against this window when its state matches. A null or
        // non-matching winner ends the loop without publishing.
        while (true) {
            if (pending.compareAndSet(current, next)) {
                break;
            }
            if (pending.get() != current) {
                // Another snapshot won the race; it must still satisfy this lease's window.
                LeaseSnapshot active = pending.get();
                if (active == null || !active.lease.prefs.matchesState(prefs)) {
                    break;
                }
                long activeWall = active.wallMs;
                long candidate = EditorCommit.computeAnchoredWallMs(
                        wallBeforeMs, Math.max(anchorWallMs, activeWall), anchorServerMs, anchorElapsedMs, elapsedBeforeMs);
                if (candidate == Long.MIN_VALUE || candidate + 300000L < graceMs || candidate > maxLeaseMs) {
                    return false;
                }
                break;
            }
        }
        // The counters are checked once more, so a commit or snapshot during renewal makes the
        // result false.
        if (prefs.generation != EditorCommit.COMMIT_COUNTER.get()
                || prefs.epochB != PreferenceCache.snapshotCounter.get()) {
            return false;
        }
        // The durable-confirmation flag is checked again because it may have changed since the
        // first check.
        return !requireDurableConfirmation || !EditorCommit.durableUnconfirmed;
    }
}
