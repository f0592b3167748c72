/*
 * Holds one evaluated license lease: a snapshot of stored preferences plus the signed entitlement
 * fields, with an expiry window and feature flags worked out once in the constructor. isAccepted
 * checks that the stored acceptance records match this lease's generation, digest, account,
 * membership and release, and that a token and install id exist. isLeaseValid first checks the
 * wall clock against the monotonic clock. It then reads the preference stores twice under the
 * commit and version counters to confirm the snapshot is still current. Finally it computes an
 * anchored wall time that must fall in the lease window and publishes it in
 * SettingsHelper.pendingState.
 */
package app.notch;

import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class LeaseState {
    public final SessionState2 snapshot;
    public final String signedCapability;
    public final String signedDigest;
    public final String envelopeId;
    public final String releaseId;
    public final String signedAccountId;
    public final String signedMembershipId;
    public final long generation;
    public final long lifetimeMs;
    public final long expiryMs;
    public final long anchorServerMs;
    public final long anchorElapsedMs;
    /**
     * bootElapsedMs and bootWallMs are captured together at construction; isLeaseValid uses the
     * pair to predict the current wall time from the elapsed clock.
     */
    public final long bootElapsedMs;
    public final long bootWallMs;
    public final boolean weatherEnabled;
    public final boolean appAutoColorEnabled;
    public final boolean idleHideEnabled;
    public final boolean callEnabled;
    public final boolean chargingEnabled;
    public final boolean musicEnabled;
    public final boolean liveAlertEnabled;

    public LeaseState(SessionState2 snapshot, LeaseRequest entitlement) {
        this.snapshot = snapshot;
        HashMap extraPrefs = (HashMap) snapshot.extraPrefs;
        Object capability = extraPrefs.get("signed_capability_lease");
        // A missing or non-string value becomes an empty string, which isAccepted treats as not
        // accepted; the digest is still taken over those bytes.
        signedCapability = capability instanceof String ? (String) capability : "";
        signedDigest = PackageIntegrityChecker.sha256Hex(signedCapability.getBytes(StandardCharsets.UTF_8));
        releaseId = entitlement.releaseId;
        signedAccountId = entitlement.signedAccountId;
        signedMembershipId = entitlement.signedMembershipId;
        envelopeId = EditorCommit.leaseDigestKey(signedMembershipId, entitlement.deviceKeyId, releaseId);
        generation = entitlement.generation;
        // expiryMs is the earliest of the membership expiry (unbounded for the lifetime product),
        // the offline limit and the entitlement expiry; e.g. member 500, offline 300 and expires
        // 400 give 300.
        long expiry = "lifetime".equals(entitlement.productId) ? Long.MAX_VALUE : entitlement.memberExpiresAtMs;
        expiry = Math.min(entitlement.offlineUntilMs, expiry);
        expiryMs = Math.min(entitlement.expiresAtMs, expiry);
        // Holds notBeforeMs, the earliest wall time the lease accepts; isLeaseValid allows 300000
        // ms of slack before it.
        lifetimeMs = entitlement.notBeforeMs;
        // Absent anchors default to 0 and -1 and are passed unchanged to computeAnchoredWallMs.
        anchorServerMs = SettingsHelper.longOrDefault(0L, extraPrefs.get("anchor_server_ms"));
        anchorElapsedMs = SettingsHelper.longOrDefault(-1L, extraPrefs.get("anchor_elapsed_ms"));
        String[] features = entitlement.capabilities;
        weatherEnabled = SettingsHelper.contains("feature.weather", features);
        appAutoColorEnabled = SettingsHelper.contains("feature.app_auto_color", features);
        idleHideEnabled = SettingsHelper.contains("feature.idle_hide", features);
        callEnabled = SettingsHelper.contains("feature.call", features);
        chargingEnabled = SettingsHelper.contains("feature.charging", features);
        musicEnabled = SettingsHelper.contains("feature.music", features);
        liveAlertEnabled = SettingsHelper.contains("feature.live_alert", features);
        bootElapsedMs = SystemClock.elapsedRealtime();
        bootWallMs = System.currentTimeMillis();
    }

    /**
     * Maps an integer feature id to its flag: 0 weather, 1 charging, 2 call, 4 app auto color, 5
     * idle hide, 7 music, -1 live alert; any other id returns false.
     */
    public boolean isFeatureEnabled(int feature) {
        if (feature == 5) {
            return idleHideEnabled;
        }
        if (feature == 4) {
            return appAutoColorEnabled;
        }
        if (feature == 0) {
            return weatherEnabled;
        }
        if (feature == 2) {
            return callEnabled;
        }
        if (feature == 1) {
            return chargingEnabled;
        }
        if (feature == 7) {
            return musicEnabled;
        }
        return feature == -1 && liveAlertEnabled;
    }

    public boolean isLeaseValid(PreferenceStores prefs, boolean requireDurable) {
        long elapsedNow = SystemClock.elapsedRealtime();
        long wallNow = System.currentTimeMillis();
        // Rejects if the elapsed clock is behind its value at construction, or if the wall clock
        // is more than 300000 ms away from bootWallMs plus elapsed time; e.g. built at wall
        // 1000000 and elapsed 0, after elapsed 60000 the wall clock must lie in 760000..1360000.
        // Also rejects when a durable write is required but unconfirmed.
        if (elapsedNow < bootElapsedMs || wallNow < elapsedNow - bootElapsedMs + bootWallMs - 300000L
                || wallNow > elapsedNow - bootElapsedMs + bootWallMs + 300000L
                || requireDurable && EditorCommit.durableUnconfirmed) {
            return false;
        }

        // First read of the counters and the stored state
        long firstCommit = EditorCommit.COMMIT_COUNTER.get();
        long firstVersion = SettingsHelper.versionCounter.get();
        Map sessionAll = prefs.identityPrefs.getAll();
        Map deviceAll = prefs.keyPrefs.getAll();
        Map<String, ?> licenseAll = prefs.statePrefs.getAll();
        // Only these identity keys and device_key_id take part in the comparison; other entries in
        // those stores are ignored.
        Map sessionState = SettingsHelper.copyKeys(sessionAll,
                new String[]{"token", "user_id", "install_id_v2", "device_identity_version"});
        Map deviceState = SettingsHelper.copyKeys(deviceAll, new String[]{"device_key_id"});
        HashMap licenseState = new HashMap<>();
        for (Map.Entry entry : licenseAll.entrySet()) {
            // Only keys accepted by isPersistedKey enter the license map, so it can equal the
            // snapshot's extraPrefs even when other keys exist.
            if (SettingsHelper.isPersistedKey((String) entry.getKey())) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                SettingsHelper.checkPreferenceType(value);
                licenseState.put(key, value);
            }
        }
        long firstMaxObserved = SettingsHelper.longOrDefault(0L, licenseAll.get("max_observed_wall_ms"));
        // An odd or changed commit counter means a write was in progress
        if (firstCommit != EditorCommit.COMMIT_COUNTER.get() || (firstCommit & 1L) != 0L) {
            firstCommit = -1L;
        }
        if (firstVersion != SettingsHelper.versionCounter.get()) {
            firstVersion = -1L;
        }

        // Second read, which has to agree with the first one
        long secondCommit = EditorCommit.COMMIT_COUNTER.get();
        long secondVersion = SettingsHelper.versionCounter.get();
        Map sessionAll2 = prefs.identityPrefs.getAll();
        Map deviceAll2 = prefs.keyPrefs.getAll();
        Map<String, ?> licenseAll2 = prefs.statePrefs.getAll();
        HashMap sessionState2 = SettingsHelper.copyKeys(sessionAll2,
                new String[]{"token", "user_id", "install_id_v2", "device_identity_version"});
        HashMap deviceState2 = SettingsHelper.copyKeys(deviceAll2, new String[]{"device_key_id"});
        HashMap licenseState2 = new HashMap<>();
        for (Map.Entry entry : licenseAll2.entrySet()) {
            if (SettingsHelper.isPersistedKey((String) entry.getKey())) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                SettingsHelper.checkPreferenceType(value);
                licenseState2.put(key, value);
            }
        }
        long secondMaxObserved = SettingsHelper.longOrDefault(0L, licenseAll2.get("max_observed_wall_ms"));
        if (secondCommit != EditorCommit.COMMIT_COUNTER.get() || (secondCommit & 1L) != 0L) {
            secondCommit = -1L;
        }
        if (secondVersion != SettingsHelper.versionCounter.get()) {
            secondVersion = -1L;
        }

        // The snapshot counts as current only if its non-negative generation and epochB equal the
        // first counter reads and its three maps equal the freshly read states.
        boolean snapshotMatches = snapshot.generation >= 0L && snapshot.epochB >= 0L
                && snapshot.generation == firstCommit && snapshot.epochB == firstVersion
                && ((HashMap) snapshot.activeCall).equals(sessionState)
                && ((HashMap) snapshot.callState).equals(deviceState)
                && ((HashMap) snapshot.extraPrefs).equals(licenseState);
        // Any -1 from an unstable read, any disagreement between the two reads, or a stored
        // max_observed_wall_ms below snapshot.sequence fails validation.
        if (!snapshotMatches || firstCommit < 0L || firstVersion < 0L || firstCommit != secondCommit
                || firstVersion != secondVersion || !sessionState.equals(sessionState2)
                || !deviceState.equals(deviceState2) || !licenseState.equals(licenseState2)
                || firstMaxObserved != secondMaxObserved || secondMaxObserved < snapshot.sequence) {
            return false;
        }

        AtomicReference pending = SettingsHelper.pendingState;
        KeyedTimestamp previousPending = (KeyedTimestamp) pending.get();
        // Observed wall time is the stored maximum, raised to the pending timestamp when the
        // pending lease shares this snapshot, otherwise to bootWallMs; the time used therefore
        // never falls below what was already seen.
        long observedWallMs = Math.max(secondMaxObserved, previousPending != null && previousPending.key.snapshot.matchesSnapshot(snapshot) ? previousPending.timestamp : bootWallMs);
        long wallMs = EditorCommit.computeAnchoredWallMs(wallNow, observedWallMs, anchorServerMs, anchorElapsedMs, elapsedNow);
        // Long.MIN_VALUE means no usable time; otherwise the time must be no more than 300000 ms
        // before notBefore and not past expiryMs.
        if (wallMs == Long.MIN_VALUE || wallMs + 300000L < lifetimeMs || wallMs > expiryMs) {
            return false;
        }

        // The published timestamp is the larger of observed and current wall time, so later checks
        // for the same snapshot never start lower.
        KeyedTimestamp pendingState = new KeyedTimestamp(this, Math.max(observedWallMs, wallNow));
        // compareAndSet installs the record only if pendingState still holds the value read
        // earlier; a failure with the same value retries, while a different value ends the loop
        // without storing, after its timestamp is re-checked when it shares this snapshot.
        while (!pending.compareAndSet(previousPending, pendingState)) {
            if (pending.get() == previousPending) {
                continue;
            }
            // Another lease was stored meanwhile; it must still leave this one in range
            KeyedTimestamp current = (KeyedTimestamp) SettingsHelper.pendingState.get();
            if (current != null && current.key.snapshot.matchesSnapshot(snapshot)) {
                long retryWallMs = EditorCommit.computeAnchoredWallMs(wallNow, Math.max(observedWallMs, current.timestamp),
                        anchorServerMs, anchorElapsedMs, elapsedNow);
                if (retryWallMs == Long.MIN_VALUE || retryWallMs + 300000L < lifetimeMs || retryWallMs > expiryMs) {
                    return false;
                }
            }
            break;
        }
        // The counters are read once more, so a commit during validation, or a durable flag that
        // became unconfirmed, still yields false.
        return snapshot.generation == EditorCommit.COMMIT_COUNTER.get()
                && snapshot.epochB == SettingsHelper.versionCounter.get()
                && (!requireDurable || !EditorCommit.durableUnconfirmed);
    }

    /**
     * Acceptance records are keyed by envelopeId, built from membership id, device key id and
     * release id, so a lease for another combination finds no matching generation or digest.
     */
    public boolean isAccepted() {
        if (signedCapability.isEmpty()) {
            return false;
        }
        HashMap extraPrefs = (HashMap) snapshot.extraPrefs;
        long accepted = SettingsHelper.longOrDefault(-1L,
                extraPrefs.get("accepted_generation." + envelopeId));
        if (generation != accepted
                || !signedDigest.equals(extraPrefs.get("accepted_envelope_digest." + envelopeId))
                || !signedAccountId.equals(extraPrefs.get("accepted_signed_account_id"))
                || !signedMembershipId.equals(extraPrefs.get("accepted_signed_membership_id"))
                || !releaseId.equals(extraPrefs.get("release_id"))) {
            return false;
        }
        HashMap activeCall = (HashMap) snapshot.activeCall;
        Object token = activeCall.get("token");
        // A missing or non-string token counts as empty and rejects the lease; the same holds for
        // install_id_v2 below.
        if ((token instanceof String ? (String) token : "").isEmpty()) {
            return false;
        }
        Object installId = activeCall.get("install_id_v2");
        return !(installId instanceof String ? (String) installId : "").isEmpty();
    }
}
