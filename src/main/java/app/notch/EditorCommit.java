/*
 * Verifies signed capability leases and keeps the accepted one in a private preferences store. A
 * request record held in currentState gets a challenge nonce through setPendingChallenge,
 * persistChallenge or bindChallenge. A response envelope then reaches parseAndVerify through
 * acceptJson, applyResponse or acceptLease, which checks an Ed25519 signature over canonical JSON,
 * install and request bindings, claim limits, rollback and time. Acceptance writes everything in
 * one commit, reads the raw XML file back, and restores the snapshot on any mismatch, keeping
 * durableUnconfirmed set while disk state is uncertain. STATE_LOCK guards the shared state, and
 * COMMIT_COUNTER parity exposes tracked writes to membership reads.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Every field and method is static, so all state here is process-wide and shared by every caller.
 */
public abstract class EditorCommit {
    /**
     * Name of the preferences file; readStoredXml opens shared_prefs/ plus this name plus .xml
     * directly, so changing it moves both the editor target and the raw file that confirmation
     * reads.
     */
    private static final String LEASE_STORE_NAME = "cook_capability_lease_v2";
    private static final String LEASE_KEY = "signed_capability_lease";
    /**
     * Generation and envelope-digest entries are per lease identity: the suffix is leaseDigestKey
     * of membership id, device key id and release id, so the rollback check only compares leases
     * of the same triple.
     */
    private static final String ACCEPTED_GENERATION_PREFIX = "accepted_generation.";
    private static final String ACCEPTED_ENVELOPE_DIGEST_PREFIX = "accepted_envelope_digest.";
    /**
     * Server time and elapsedRealtime captured together at acceptance; computeAnchoredWallMs
     * advances the server time by elapsed time since then without relying on the device clock.
     */
    private static final String ANCHOR_SERVER_MS_KEY = "anchor_server_ms";
    private static final String ANCHOR_ELAPSED_MS_KEY = "anchor_elapsed_ms";
    /**
     * Highest wall clock seen; a device clock more than CLOCK_SKEW_MS below it is treated as
     * rolled back.
     */
    private static final String MAX_OBSERVED_WALL_MS_KEY = "max_observed_wall_ms";
    private static final String ACCEPTED_SESSION_DIGEST_KEY = "accepted_account_session_digest";
    private static final String ACCEPTED_OWNER_DIGEST_KEY = "accepted_account_owner_digest";
    private static final String ACCEPTED_TOKEN_DIGEST_KEY = "accepted_token_digest";
    private static final String ACCEPTED_SIGNED_ACCOUNT_ID_KEY = "accepted_signed_account_id";
    private static final String ACCEPTED_SIGNED_MEMBERSHIP_ID_KEY = "accepted_signed_membership_id";
    private static final String OFFLINE_UNTIL_MS_KEY = "offline_until_ms";
    private static final String LAST_PERSISTED_AT_MS_KEY = "last_persisted_at_ms";
    private static final String RELEASE_ID_CACHE_KEY = "release_id";
    private static final String DEVICE_BINDING_DIGEST_KEY = "device_binding_digest";
    /**
     * Nonce of the challenge in flight; online verification needs the signed challengeNonce to
     * equal it, acceptance removes it, and matchesStoredAnchor rejects a file that still holds it.
     */
    private static final String PENDING_CHALLENGE_KEY = "pending_challenge_nonce";
    private static final String PENDING_CHALLENGE_AT_KEY = "pending_challenge_nonce_at";
    /**
     * Status and reason of the last candidate envelope, written for failures as well as successes.
     */
    private static final String LAST_CANDIDATE_STATUS_KEY = "last_candidate_status";
    private static final String LAST_CANDIDATE_REASON_KEY = "last_candidate_reason";

    // Tolerated difference between client and server clocks.
    private static final long CLOCK_SKEW_MS = 300_000L;

    /**
     * Sanitized reason from the latest buildResult on this thread; acceptLease reads and removes
     * it right after verifyLease so it cannot carry into a later call on the same thread.
     */
    public static final ThreadLocal<String> FAILURE_REASON = new ThreadLocal<>();
    /**
     * Lock shared with ActivityPolicy; Java monitors are reentrant, so nested calls such as
     * bindChallenge into setPendingChallenge or acceptJson into acceptLease do not deadlock.
     */
    public static final Object STATE_LOCK = ActivityPolicy.STATE_LOCK;
    /**
     * The one request record allowed to install a lease; isCurrentLease needs identity with it,
     * and acceptance or cancellation sets it to null, so a record is used at most once.
     */
    public static CallRecord2 currentState;
    /**
     * Epoch a record must carry to count as current.
     */
    public static long lastEpoch;
    /**
     * True while the lease store on disk may differ from what was last confirmed;
     * loadPersistedLease, revalidateCached and the reload path of applyResponse refuse a valid
     * result while it is set.
     */
    public static volatile boolean durableUnconfirmed;
    /**
     * Bumped twice per tracked write, odd during and even after; loadMembership and acceptLease
     * compare readings of it to detect a write that happened between them.
     */
    public static final AtomicLong COMMIT_COUNTER = new AtomicLong();

    /**
     * Binds a timed challenge to the current request and stores its nonce as pending. The nonce
     * must be at least 43 characters after trimming and at most 64 raw, the window expiresAt minus
     * requestedAt positive and at most 600,000 ms, and the key id equal to the locally stored one.
     * The window is laid on the record's own start: start 5,000 and window 120,000 give a deadline
     * of 125,000 elapsed ms.
     */
    public static boolean setPendingChallenge(Context context, CallRecord2 expectedState,
            String nonce, long requestedAt, long expiresAt,
            String requestedDeviceKeyId, boolean requestedUpdatePolicy) {
        synchronized (STATE_LOCK) {
            if (!isCurrentLease(context, expectedState)
                    || nonce == null || nonce.trim().length() < 43
                    || nonce.length() > 64 || requestedAt <= 0L
                    || expiresAt <= requestedAt || expiresAt - requestedAt > 600_000L
                    || requestedDeviceKeyId == null || requestedDeviceKeyId.trim().length() < 43) {
                return false;
            }
            // A read failure leaves the empty string, which cannot equal a key id that passed the
            // 43-character check, so the method returns false.
            String localDeviceKeyId = "";
            try {
                localDeviceKeyId = context.getApplicationContext()
                        .getSharedPreferences("cook_pa_identity_v1",
                                Context.MODE_PRIVATE).getString("device_key_id", "");
            } catch (Throwable ignored) {
            }
            if (!requestedDeviceKeyId.equals(localDeviceKeyId)) return false;
            // The deadline is moved to the server window before currency is checked again, so a
            // window that has already run out fails at once.
            expectedState.deadlineElapsedMs = expectedState.startElapsedMs + (expiresAt - requestedAt);
            if (!isCurrentLease(context, expectedState)) return false;
            expectedState.requestServerMs = requestedAt;
            expectedState.deviceKeyId = requestedDeviceKeyId;
            expectedState.memberCompat = requestedUpdatePolicy;
            // Reset to untrusted; bindChallenge raises it again only after this method succeeds.
            expectedState.serverClockTrusted = false;
            expectedState.challengeNonce = nonce;
            // Written with commit, so the pending nonce is on disk before this returns true.
            boolean committed = context.getApplicationContext()
                    .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(PENDING_CHALLENGE_KEY, nonce)
                    .remove(PENDING_CHALLENGE_AT_KEY)
                    .commit();
            // A record whose nonce did not persist is invalidated, so no lease can later be
            // accepted for it.
            if (!committed) expectedState.invalidated = true;
            return committed;
        }
    }

    /**
     * Records the server challenge a lease request answers, before the request goes out: the
     * request must still be current, the key tag becomes its device key id, and the challenge id
     * is stored as the pending challenge. A failed write invalidates the request.
     */
    public static boolean persistChallenge(Context context, CallRecord2 expectedState,
            ChallengeResponse response, String deviceKeyId, boolean memberCompat) {
        synchronized (STATE_LOCK) {
            if (!isCurrentLease(context, expectedState) || response == null || response.challenge == null
                    || deviceKeyId == null || deviceKeyId.trim().isEmpty()) {
                return false;
            }
            expectedState.deviceKeyId = deviceKeyId;
            expectedState.memberCompat = memberCompat;
            expectedState.serverClockTrusted = false;
            // The challenge id becomes the nonce that the signed lease must echo in
            // challengeNonce.
            expectedState.challengeNonce = response.challenge.id;
            boolean committed = context.getApplicationContext()
                    .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(PENDING_CHALLENGE_KEY, response.challenge.id)
                    .remove(PENDING_CHALLENGE_AT_KEY)
                    .commit();
            if (!committed) expectedState.invalidated = true;
            return committed;
        }
    }

    /**
     * Adopts a claim for the current request: the claim key must equal the record's requestKey,
     * and its nonce, start and end pass through setPendingChallenge with the same limits.
     * serverClockTrusted is taken from the claim flag only after that succeeds, because
     * setPendingChallenge resets it to false.
     */
    public static boolean bindChallenge(Context context, CallRecord2 expectedState, LeaseClaim claim,
            String requestedDeviceKeyId, boolean requestedUpdatePolicy) {
        synchronized (STATE_LOCK) {
            if (!isCurrentLease(context, expectedState)
                    || !claim.key.equals(expectedState.requestKey)
                    || !setPendingChallenge(
                            context, expectedState, claim.nonce,
                            claim.startElapsed, claim.endElapsed,
                            requestedDeviceKeyId, requestedUpdatePolicy)) {
                return false;
            }
            expectedState.serverClockTrusted = claim.flag;
            return true;
        }
    }

    /**
     * Invalidates the record in every case, but clears the global slot and the pending challenge
     * entries only when the record is still current, so cancelling a stale record leaves a newer
     * request intact. Write failures are ignored.
     */
    public static void cancelRequest(Context context, CallRecord2 record) {
        synchronized (STATE_LOCK) {
            record.invalidated = true;
            if (currentState == record) {
                currentState = null;
                try {
                    context.getApplicationContext()
                            .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE).edit()
                            .remove(PENDING_CHALLENGE_KEY)
                            .remove(PENDING_CHALLENGE_AT_KEY)
                            .commit();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * A record is current only while it is the installed record, not invalidated, of the current
     * epoch, inside its elapsedRealtime window, with a non-empty session digest, and while its
     * membership matches a fresh read of the membership store. A null read during a tracked write
     * is passed to matches unchanged.
     */
    public static boolean isCurrentLease(Context context, CallRecord2 record) {
        if (context == null || record == null || currentState != record
                || record.invalidated || record.epoch != lastEpoch) return false;
        long elapsed = SystemClock.elapsedRealtime();
        if (elapsed < record.startElapsedMs || elapsed > record.deadlineElapsedMs
                || record.sessionDigest.isEmpty()) return false;
        DigestedValue live = loadMembership(context);
        return record.membership.matches(live);
    }

    /**
     * An envelope identical to the stored one is only revalidated against the request and never
     * rewritten. A new one needs the request to be current and then goes to acceptLease, whose
     * currentState snapshot is the record just confirmed.
     */
    public static boolean acceptJson(
            Context context,
            JSONObject object,
            CallRecord2 expectedState) {
        synchronized (STATE_LOCK) {
            if (object.toString().equals(context.getApplicationContext()
                    .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE)
                    .getString(LEASE_KEY, ""))) {
                return revalidateCached(context, object.toString(), expectedState);
            }
            // A new lease is applied only while its request is still the current one.
            if (!isCurrentLease(context, expectedState)) return false;
            return acceptLease(context, object.toString());
        }
    }

    /**
     * Handles a response without a request record. The lease comes from capabilityLeaseEnvelope,
     * falling back to entitlementEnvelope; with neither, status 0 is recorded. An envelope equal
     * to the stored one is re-verified offline and only its outcome recorded; any other goes to
     * acceptLease.
     */
    public static void applyResponse(Context context, JSONObject response) {
        if (context == null || response == null) return;
        String envelope = response.optString("capabilityLeaseEnvelope", "");
        if (trimOrEmpty(envelope).isEmpty()) {
            envelope = response.optString("entitlementEnvelope", "");
        }
        if (trimOrEmpty(envelope).isEmpty()) {
            context.getApplicationContext()
                    .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(LAST_CANDIDATE_STATUS_KEY, 0)
                    .putLong("last_candidate_at_ms", System.currentTimeMillis())
                    .apply();
            return;
        }
        if (envelope.equals(context.getApplicationContext()
                .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE)
                .getString(LEASE_KEY, ""))) {
            LeaseRequest request;
            // While the store is unconfirmed, the stored copy is reported as -5 instead of being
            // re-verified.
            if (durableUnconfirmed) {
                request = invalidResult(-5, "durable_store_unconfirmed");
            } else {
                request = verifyLease(context, envelope, false);
            }
            // The reason is persisted_reload_valid only for status 2; every other status shares
            // the invalid reason.
            context.getApplicationContext()
                    .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(LAST_CANDIDATE_STATUS_KEY, request.status)
                    .putLong("last_candidate_at_ms", System.currentTimeMillis())
                    .putString(LAST_CANDIDATE_REASON_KEY,
                            request.status == 2 ? "persisted_reload_valid" : "persisted_reload_invalid")
                    .commit();
            return;
        }
        acceptLease(context, envelope);
    }

    /**
     * Every key acceptLease may write, with the two per-identity keys resolved for the given
     * suffix. restoreStore and storeMatches iterate this list, so a newly persisted key must be
     * added here to be rolled back and checked.
     */
    public static String[] leaseKeys(String suffix) {
        return new String[]{
                LEASE_KEY,
                ACCEPTED_GENERATION_PREFIX + suffix,
                ACCEPTED_ENVELOPE_DIGEST_PREFIX + suffix,
                ANCHOR_SERVER_MS_KEY,
                ANCHOR_ELAPSED_MS_KEY,
                MAX_OBSERVED_WALL_MS_KEY,
                ACCEPTED_SESSION_DIGEST_KEY,
                ACCEPTED_OWNER_DIGEST_KEY,
                ACCEPTED_SIGNED_ACCOUNT_ID_KEY,
                ACCEPTED_SIGNED_MEMBERSHIP_ID_KEY,
                ACCEPTED_TOKEN_DIGEST_KEY,
                OFFLINE_UNTIL_MS_KEY,
                LAST_PERSISTED_AT_MS_KEY,
                RELEASE_ID_CACHE_KEY,
                DEVICE_BINDING_DIGEST_KEY,
                PENDING_CHALLENGE_KEY,
                PENDING_CHALLENGE_AT_KEY,
                LAST_CANDIDATE_STATUS_KEY,
                LAST_CANDIDATE_REASON_KEY
        };
    }

    /**
     * Installs a new envelope for the current request. Verification runs online, the outcome is
     * logged and reported with a latency bucket, and only a status 2 result for a still-current
     * request is written. The write is then checked against the raw XML file and the membership
     * store, and any mismatch restores the previous values.
     */
    public static boolean acceptLease(Context context, String envelope) {
        if (context == null || trimOrEmpty(envelope).isEmpty()) return false;
        synchronized (STATE_LOCK) {
            // Captured once, so the whole acceptance refers to the same record even after
            // currentState is cleared below.
            CallRecord2 snapshot = currentState;
            SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                    LEASE_STORE_NAME, Context.MODE_PRIVATE);
            if (envelope.equals(preferences.getString(LEASE_KEY, ""))) {
                return revalidateCached(context, envelope, snapshot);
            }
            long verificationStartedAt = SystemClock.elapsedRealtime();
            LeaseRequest request = verifyLease(context, envelope, true);
            // verifyLease leaves its reason in FAILURE_REASON; it is consumed here and removed.
            String reason = trimOrEmpty(FAILURE_REASON.get());
            FAILURE_REASON.remove();
            // Sanitized again because it goes into a log line and the preferences; anything
            // outside lowercase letters, digits and underscores becomes unknown.
            if (!reason.matches("[a-z0-9_]{1,64}")) reason = "unknown";
            Log.i("CookEntitlement", "candidateStatus=" + request.status
                    + ";phase=envelope_verify;reason=" + reason);
            // Bucketed for reporting: 300 ms gives LE_1S and 6,000 ms gives GT_5S.
            long verificationMs = SystemClock.elapsedRealtime() - verificationStartedAt;
            Preconditions.reportCapabilityResult(context, request.status, "envelope_verify", reason,
                    verificationMs <= 250L ? "LE_250MS"
                            : verificationMs <= 1000L ? "LE_1S"
                            : verificationMs <= 5000L ? "LE_5S" : "GT_5S");
            // Staged in the same editor as the lease, so a successful commit writes status, reason
            // and lease together; on rejection only these two entries are applied.
            SharedPreferences.Editor risk = preferences.edit()
                    .putInt(LAST_CANDIDATE_STATUS_KEY, request.status)
                    .putString(LAST_CANDIDATE_REASON_KEY, reason);
            // isCurrentLease returns false for a null record, so snapshot is non-null past this
            // check.
            if (request.status != 2 || !isCurrentLease(context, snapshot)) {
                risk.apply();
                return false;
            }
            String digestKey = leaseDigestKey(
                    request.signedMembershipId,
                    request.deviceKeyId,
                    request.releaseId);
            String envelopeDigest = PackageIntegrityChecker.sha256Hex(
                    envelope.getBytes(StandardCharsets.UTF_8));
            long observedWallAt = System.currentTimeMillis();
            long monotonicAnchor = SystemClock.elapsedRealtime();
            // With a trusted server clock, the anchor is the later of the signed time and the
            // request's server time advanced by elapsed time since the request started. For
            // example, request time 1,000,000, 3,000 ms elapsed and signed time 1,002,000 give
            // 1,003,000. Without trust, the signed time is used alone.
            long anchorServerMs = snapshot.serverClockTrusted
                    ? Math.max(request.wallMs,
                            snapshot.requestServerMs + (monotonicAnchor - snapshot.startElapsedMs))
                    : request.wallMs;
            // With a trusted server clock the ceiling is reset to the current device time;
            // otherwise it can only rise.
            long maxObservedWallMs = snapshot.serverClockTrusted
                    ? observedWallAt
                    : Math.max(observedWallAt,
                            preferences.getLong(MAX_OBSERVED_WALL_MS_KEY, 0L));
            // Copy of every entry before the write, used by restoreStore and storeMatches if the
            // acceptance is abandoned.
            HashMap<String, Object> snapshotContents =
                    new HashMap<>(preferences.getAll());
            // Retire the request and mark the store unconfirmed before writing.
            boolean previousUnconfirmed = durableUnconfirmed;
            snapshot.invalidated = true;
            currentState = null;
            // Set before the commit, so an exception mid-write leaves readers refusing the store
            // rather than reading a partial one.
            durableUnconfirmed = true;
            boolean committed;
            try {
                // One commit holds the lease, its per-identity generation and digest, the time
                // anchors, account digests, signed ids, offline limit, release id and device
                // binding digest, and also drops the pending challenge.
                committed = risk
                        .putString(LEASE_KEY, envelope)
                        .putLong(ACCEPTED_GENERATION_PREFIX + digestKey, request.generation)
                        .putString(ACCEPTED_ENVELOPE_DIGEST_PREFIX + digestKey, envelopeDigest)
                        .putLong(ANCHOR_SERVER_MS_KEY, anchorServerMs)
                        .putLong(ANCHOR_ELAPSED_MS_KEY, monotonicAnchor)
                        .putLong(MAX_OBSERVED_WALL_MS_KEY, maxObservedWallMs)
                        .putString(ACCEPTED_SESSION_DIGEST_KEY, snapshot.sessionDigest)
                        .putString(ACCEPTED_OWNER_DIGEST_KEY, snapshot.ownerDigest)
                        .putString(ACCEPTED_TOKEN_DIGEST_KEY, snapshot.tokenDigest)
                        .putString(ACCEPTED_SIGNED_ACCOUNT_ID_KEY, request.signedAccountId)
                        .putString(
                                ACCEPTED_SIGNED_MEMBERSHIP_ID_KEY,
                                request.signedMembershipId)
                        .putLong(OFFLINE_UNTIL_MS_KEY, request.offlineUntilMs)
                        .putLong(LAST_PERSISTED_AT_MS_KEY, observedWallAt)
                        .putString(RELEASE_ID_CACHE_KEY, request.releaseId)
                        .putString(DEVICE_BINDING_DIGEST_KEY,
                                PackageIntegrityChecker.sha256Hex((request.deviceId + "\n"
                                        + request.deviceKeyId).getBytes(StandardCharsets.UTF_8)))
                        .remove(PENDING_CHALLENGE_KEY)
                        .remove(PENDING_CHALLENGE_AT_KEY)
                        .commit();
            } catch (Throwable ignored) {
                // Treated as a failed write; the previous values are restored below.
                committed = false;
            }
            // Confirmation first needs a successful commit and no tracked write since the request
            // recorded storeSequence; a counter that moved means a membership write raced the
            // acceptance.
            boolean confirmed = false;
            if (committed && snapshot.storeSequence == COMMIT_COUNTER.get()) {
                // The session must be unchanged and the written values must read back from disk.
                DigestedValue live = loadMembership(context);
                confirmed = snapshot.sessionDigest.equals(live == null ? "" : live.keyedHash)
                        && matchesStoredAnchor(context, envelope, request, digestKey,
                                envelopeDigest, snapshot.sessionDigest, snapshot.ownerDigest,
                                snapshot.tokenDigest, anchorServerMs,
                                monotonicAnchor, maxObservedWallMs);
            }
            // Checked again after the disk read: the counter must still equal storeSequence, the
            // request deadline must not have passed, and a fresh membership read must still match.
            // Only then is the store marked confirmed and the dependent caches refreshed.
            if (confirmed && snapshot.storeSequence == COMMIT_COUNTER.get()
                    && SystemClock.elapsedRealtime() <= snapshot.deadlineElapsedMs) {
                DigestedValue live = loadMembership(context);
                if (snapshot.sessionDigest.equals(live == null ? "" : live.keyedHash)) {
                    durableUnconfirmed = false;
                    SettingsHelper.refresh(context, false);
                    PreferenceCache.refreshState(context, false);
                    return true;
                }
            }
            // Rollback path: the previous values are written back, and the store stays unconfirmed
            // if it already was or if memory and disk do not both match the snapshot afterwards.
            restoreStore(preferences, snapshotContents, digestKey);
            durableUnconfirmed = previousUnconfirmed
                    || !storeMatches(context, snapshotContents, digestKey);
            return false;
        }
    }

    /**
     * Re-checks the stored envelope without writing it. It refuses while the store is unconfirmed,
     * needs the live session digest to be non-empty and equal to the accepted one, and verifies
     * the envelope offline. A given request record must match the membership and the signed nonce.
     * The raw file must then match its own anchors, and a second membership read must match the
     * first.
     */
    public static boolean revalidateCached(
            Context context,
            String envelope,
            CallRecord2 expectedState) {
        if (context == null || durableUnconfirmed) return false;
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE);
        if (!envelope.equals(preferences.getString(LEASE_KEY, ""))) return false;
        DigestedValue live = loadMembership(context);
        if (live == null || live.keyedHash.isEmpty()
                || !live.keyedHash.equals(preferences.getString(
                        ACCEPTED_SESSION_DIGEST_KEY, ""))) return false;
        LeaseRequest request = verifyLease(context, envelope, false);
        if (request.status != 2
                || (expectedState != null && (!expectedState.membership.matches(live)
                || !expectedState.challengeNonce.equals(request.challengeNonce)))) {
            return false;
        }
        String digestKey = leaseDigestKey(request.signedMembershipId,
                request.deviceKeyId, request.releaseId);
        try {
            // A missing anchor entry makes Long.parseLong throw, which ends in false.
            HashMap<String, String> xml = readStoredXml(context);
            return xml != null && matchesStoredAnchor(context, envelope, request,
                    digestKey, PackageIntegrityChecker.sha256Hex(
                            envelope.getBytes(StandardCharsets.UTF_8)), live.keyedHash,
                    preferences.getString(ACCEPTED_OWNER_DIGEST_KEY, ""),
                    preferences.getString(ACCEPTED_TOKEN_DIGEST_KEY, ""),
                    Long.parseLong(xml.get(ANCHOR_SERVER_MS_KEY)),
                    Long.parseLong(xml.get(ANCHOR_ELAPSED_MS_KEY)),
                    Long.parseLong(xml.get(MAX_OBSERVED_WALL_MS_KEY))) && live.matches(
                            loadMembership(context));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Confirms that the raw preferences file holds exactly these values: envelope, per-identity
     * digest and generation, all three anchors, account digests and signed ids, with no pending
     * challenge left. Longs are compared as decimal strings because readStoredXml returns
     * attribute text. The stored envelope is then re-parsed offline at a conservative wall time
     * built from the given anchors.
     */
    public static boolean matchesStoredAnchor(
            Context context, String envelope, LeaseRequest request, String digestKey,
            String envelopeDigest, String sessionDigest, String ownerDigest, String tokenDigest,
            long anchorServerMs, long anchorElapsedMs, long maxObservedWallMs) {
        try {
            HashMap<String, String> xml = readStoredXml(context);
            if (xml == null || !envelope.equals(xml.get(LEASE_KEY))
                    || !envelopeDigest.equals(xml.get(ACCEPTED_ENVELOPE_DIGEST_PREFIX + digestKey))
                    || !Long.toString(request.generation).equals(
                            xml.get(ACCEPTED_GENERATION_PREFIX + digestKey))
                    || !Long.toString(anchorServerMs).equals(xml.get(ANCHOR_SERVER_MS_KEY))
                    || !Long.toString(anchorElapsedMs).equals(xml.get(ANCHOR_ELAPSED_MS_KEY))
                    || !Long.toString(maxObservedWallMs).equals(xml.get(MAX_OBSERVED_WALL_MS_KEY))
                    || !sessionDigest.equals(xml.get(ACCEPTED_SESSION_DIGEST_KEY))
                    || !ownerDigest.equals(xml.get(ACCEPTED_OWNER_DIGEST_KEY))
                    || !tokenDigest.equals(xml.get(ACCEPTED_TOKEN_DIGEST_KEY))
                    || !request.signedAccountId.equals(
                            xml.get(ACCEPTED_SIGNED_ACCOUNT_ID_KEY))
                    || !request.signedMembershipId.equals(
                            xml.get(ACCEPTED_SIGNED_MEMBERSHIP_ID_KEY))
                    || xml.containsKey(PENDING_CHALLENGE_KEY)) return false;
            // Long.MIN_VALUE here, from a rolled-back device clock, makes parseAndVerify return -3
            // and this method false.
            long conservativeWall = computeAnchoredWallMs(System.currentTimeMillis(),
                    maxObservedWallMs, anchorServerMs, anchorElapsedMs,
                    SystemClock.elapsedRealtime());
            // checkSignature false skips the cached-session and rollback checks; the Ed25519 check
            // in parseAndVerify runs regardless of that flag.
            LeaseRequest stored = parseAndVerify(context, xml.get(LEASE_KEY),
                    false, false, null, conservativeWall);
            return stored.status == 2;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The currentState snapshot is taken under the lock and used only for online verification;
     * offline checks pass null and rely on the stored anchors. checkSignature is always true from
     * here.
     */
    public static LeaseRequest verifyLease(
            Context context,
            String envelope,
            boolean requireActiveLease) {
        synchronized (STATE_LOCK) {
            CallRecord2 snapshot = currentState;
            return parseAndVerify(context, envelope, true, requireActiveLease,
                    requireActiveLease ? snapshot : null, null);
        }
    }

    /**
     * Reports the stored lease. A null context gives 0 and an unconfirmed store gives -5, without
     * parsing. A valid result raises the maximum observed wall time to the device time, so a later
     * device clock set back by more than CLOCK_SKEW_MS yields clock_rollback.
     */
    public static LeaseRequest loadPersistedLease(Context context) {
        synchronized (STATE_LOCK) {
            if (context == null) {
                return invalidResult(0, "context_absent");
            }
            if (durableUnconfirmed) {
                return invalidResult(-5, "durable_store_unconfirmed");
            }
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE);
            LeaseRequest request = verifyLease(context, preferences.getString(LEASE_KEY, ""), false);
            if (request.status == 2) {
                long now = System.currentTimeMillis();
                if (now > preferences.getLong(MAX_OBSERVED_WALL_MS_KEY, 0L)) {
                    // Written with apply and not through applyTracked, so COMMIT_COUNTER is
                    // unchanged.
                    preferences.edit().putLong(MAX_OBSERVED_WALL_MS_KEY, now).apply();
                }
            }
            return request;
        }
    }

    /**
     * Parses and judges an envelope. Status 2 is valid and 1 expired; 0 means no envelope, -2 a
     * binding mismatch, -3 a clock problem, -4 a rollback, and -5 a malformed, badly signed or
     * out-of-policy claim. Checks run in order: key id and contract, signature, install binding,
     * request binding, claim shape, product, tier, windows, cached session, rollback, then time.
     * The first failure decides.
     */
    public static LeaseRequest parseAndVerify(
            Context context,
            String envelope,
            boolean checkSignature,
            boolean requireActiveLease,
            CallRecord2 snapshot,
            Long persistedWallOverride) {
        if (context == null || trimOrEmpty(envelope).isEmpty()) {
            return invalidResult(0, "envelope_absent");
        }
        byte[] publicKey = null;
        byte[] signature = null;
        byte[] canonicalPayload = null;
        try {
            JSONObject document = new JSONObject(envelope);
            JSONObject payload = document.getJSONObject("payload");
            String signingKeyId = requireString(document, "signingKeyId");
            // Exactly one signing key id is accepted; any other value yields -5 before the
            // signature is decoded.
            if (!"response-20260820-current".equals(signingKeyId)) {
                return invalidResult(-5, "unknown_key_id");
            }
            if (payload.optInt("contractVersion", -1) != 2) {
                return invalidResult(-5, "contract_version");
            }
            // The verifying key is embedded; it, the signature and the canonical bytes are zeroed
            // in the finally block.
            publicKey = Base64.decode("MCowBQYDK2VwAyEAf8TtpKXuwHtL3Nog9AYJ6DfdZ89v5KpLPd9YGj0XR0Q",
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            signature = Base64.decode(requireString(document, "signature"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            // The signature covers the canonical form of payload, not the received text, so key
            // order and whitespace in the envelope do not matter.
            StringBuilder canonical = new StringBuilder();
            writeCanonicalJson(payload, canonical);
            canonicalPayload = canonical.toString().getBytes(StandardCharsets.UTF_8);
            if (!Ed25519.verify(publicKey, canonicalPayload, signature)) {
                return invalidResult(-5, "signature_mismatch");
            }

            int policyVersion = payload.getInt("policyVersion");
            long generation = payload.getLong("generation");
            long wallMs = payload.getLong("serverTimeMillis");
            long issuedAtMs = payload.getLong("issuedAtMillis");
            long notBeforeMs = payload.getLong("notBeforeMillis");
            long expiresAtMs = payload.getLong("expiresAtMillis");
            // Optional and 0 when absent, which the membership checks below reject for every
            // product except lifetime.
            long memberExpiresAtMs = payload.optLong("memberExpiresAtMillis", 0L);
            long offlineUntilMs = payload.getLong("offlineUntilMillis");
            String payloadPackageName = requireString(payload, "packageName");
            String payloadSignerSha256 = requireString(payload, "signerSha256")
                    .toLowerCase();
            long payloadVersionCode = payload.getLong("versionCode");
            String payloadReleaseId = requireString(payload, "releaseId");
            String payloadAccountId = requireString(payload, "accountId");
            String payloadMembershipId = requireString(payload, "membershipId");
            String payloadDeviceId = requireString(payload, "deviceId");
            String payloadDeviceKeyId = requireString(payload, "deviceKeyId");
            String payloadChallengeNonce = requireString(payload, "challengeNonce");
            String payloadProductId = requireString(payload, "productId");
            // A missing tier means standard.
            String leaseTier = trimOrEmpty(payload.optString("leaseTier", "standard"));
            String[] payloadCapabilities = parseCapabilities(payload.getJSONArray("capabilities"));
            String localSignerSha256 = PackageIntegrityChecker.getSignerDigest(context);
            long localVersionCode = appVersionCode(context);
            String localDeviceId = DeviceIdentity.getDeviceIdentity(context);
            String localDeviceKeyId;
            try {
                localDeviceKeyId = context.getApplicationContext()
                        .getSharedPreferences("cook_pa_identity_v1",
                                Context.MODE_PRIVATE).getString("device_key_id", "");
            } catch (Throwable ignored) {
                localDeviceKeyId = "";
            }
            // Binding to this install: package, signer digest, version code, a fixed release id,
            // device id and the locally stored device key id must all equal the payload values. An
            // empty local key id always fails. The full result is still built, so callers see
            // which claims arrived.
            if (!context.getPackageName().equals(payloadPackageName)
                    || !localSignerSha256.equals(payloadSignerSha256)
                    || localVersionCode != payloadVersionCode
                    || !"telrevia-prod-v740-74040-20261115-r5".equals(payloadReleaseId)
                    || !localDeviceId.equals(payloadDeviceId)
                    || localDeviceKeyId.isEmpty()
                    || !localDeviceKeyId.equals(payloadDeviceKeyId)) {
                return buildResult(-2,
                        policyVersion, generation, wallMs, issuedAtMs, notBeforeMs,
                        expiresAtMs, memberExpiresAtMs, offlineUntilMs,
                        payloadPackageName, payloadSignerSha256, payloadVersionCode, payloadReleaseId,
                        payloadAccountId, payloadMembershipId, payloadDeviceId, payloadDeviceKeyId,
                        payloadChallengeNonce, payloadProductId,
                        payloadCapabilities, "binding_mismatch");
            }
            // Online acceptance also binds to the request record. It must be current, its nonce
            // and the stored pending nonce must both equal the signed one, and the app and device
            // fields must match. Device key, account and membership are compared only when the
            // record holds a non-empty value.
            if (requireActiveLease && (!isCurrentLease(context, snapshot)
                    || !payloadChallengeNonce.equals(snapshot.challengeNonce)
                    || !payloadChallengeNonce.equals(context.getApplicationContext()
                            .getSharedPreferences(LEASE_STORE_NAME,
                                    Context.MODE_PRIVATE)
                            .getString(PENDING_CHALLENGE_KEY, ""))
                    || !payloadPackageName.equals(snapshot.packageName)
                    || !payloadSignerSha256.equals(snapshot.signerSha256)
                    || payloadVersionCode != snapshot.versionCode
                    || !payloadDeviceId.equals(snapshot.deviceId)
                    || (!snapshot.deviceKeyId.isEmpty()
                            && !payloadDeviceKeyId.equals(snapshot.deviceKeyId))
                    || (!snapshot.accountId.isEmpty()
                            && !payloadAccountId.equals(snapshot.accountId))
                    || (!snapshot.membershipId.isEmpty()
                            && !payloadMembershipId.equals(snapshot.membershipId)))) {
                return invalidResult(-2, "online_request_binding_mismatch");
            }
            // A first binding, where the record has no account yet, is accepted only with a
            // trusted server clock, which bindChallenge sets from its claim.
            if (requireActiveLease && snapshot.accountId.isEmpty() && !snapshot.serverClockTrusted) {
                return invalidResult(-2, "first_binding_requires_signed_nonce_echo");
            }
            // When a device key was requested, the tier must be member_compat exactly when
            // memberCompat was requested; memberCompat true with a standard tier fails.
            if (requireActiveLease && !snapshot.deviceKeyId.isEmpty() && snapshot.memberCompat
                    != "member_compat".equals(leaseTier)) {
                return invalidResult(-2, "online_lease_tier_mismatch");
            }
            // Every granted capability must be known and requested, and every requested one must
            // be granted, except that render capabilities may be missing when the tier is not
            // standard.
            if (requireActiveLease) {
                for (String capability : payloadCapabilities) {
                    if (!isKnownCapability(capability)
                            || !containsCapability(capability, snapshot.requestedCapabilities)) {
                        return invalidResult(-2, "unrequested_capability");
                    }
                }
                for (String requested : snapshot.requestedCapabilities) {
                    if ((!requested.startsWith("render.")
                            || "standard".equals(leaseTier))
                            && !containsCapability(requested, payloadCapabilities)) {
                        return invalidResult(-2, "requested_capability_missing");
                    }
                }
            }
            // Shape limits with skew S of 300,000 ms: for issuedAt 1,000,000,000, notBefore must
            // lie between 999,700,000 and 1,000,300,000 and server time must be at least
            // 999,700,000. offlineUntil must be after issuedAt and no later than expiresAt, which
            // must also be after issuedAt.
            if (policyVersion <= 0 || generation <= 0L
                    || payloadAccountId.length() > 128
                    || payloadMembershipId.length() > 128
                    || payloadDeviceKeyId.length() < 43
                    || payloadChallengeNonce.length() < 22
                    || payloadCapabilities.length == 0
                    || issuedAtMs <= 0L
                    || wallMs < issuedAtMs - CLOCK_SKEW_MS
                    || notBeforeMs < issuedAtMs - CLOCK_SKEW_MS
                    || notBeforeMs > issuedAtMs + CLOCK_SKEW_MS
                    || expiresAtMs <= issuedAtMs
                    || offlineUntilMs <= issuedAtMs
                    || offlineUntilMs > expiresAtMs) {
                return buildResult(-5, policyVersion, generation,
                        wallMs, issuedAtMs, notBeforeMs, expiresAtMs, memberExpiresAtMs,
                        offlineUntilMs, payloadPackageName, payloadSignerSha256, payloadVersionCode,
                        payloadReleaseId, payloadAccountId, payloadMembershipId, payloadDeviceId,
                        payloadDeviceKeyId, payloadChallengeNonce, payloadProductId,
                        payloadCapabilities, "claim_shape_invalid");
            }
            // Only these five product ids are accepted.
            if (!"trial".equals(payloadProductId) && !"month".equals(payloadProductId)
                    && !"year".equals(payloadProductId) && !"lifetime".equals(payloadProductId)
                    && !"limited".equals(payloadProductId)) {
                return buildResult(-5, policyVersion, generation,
                        wallMs, issuedAtMs, notBeforeMs, expiresAtMs, memberExpiresAtMs,
                        offlineUntilMs, payloadPackageName, payloadSignerSha256, payloadVersionCode,
                        payloadReleaseId, payloadAccountId, payloadMembershipId, payloadDeviceId,
                        payloadDeviceKeyId, payloadChallengeNonce, payloadProductId,
                        payloadCapabilities, "product_id_invalid");
            }
            // The || binds after the &&: the tier must be one of three, and an oem_compat tier
            // also needs every capability to pass isOemCompatSet.
            if (!"standard".equals(leaseTier) && !"oem_compat".equals(leaseTier)
                    && !"member_compat".equals(leaseTier)
                    || ("oem_compat".equals(leaseTier)
                            && !isOemCompatSet(payloadCapabilities))) {
                return buildResult(-5, policyVersion, generation,
                        wallMs, issuedAtMs, notBeforeMs, expiresAtMs, memberExpiresAtMs,
                        offlineUntilMs, payloadPackageName, payloadSignerSha256, payloadVersionCode,
                        payloadReleaseId, payloadAccountId, payloadMembershipId, payloadDeviceId,
                        payloadDeviceKeyId, payloadChallengeNonce, payloadProductId,
                        payloadCapabilities, "lease_tier_or_capability_invalid");
            }

            // The strict window is 604,800,000 ms (seven days) for lifetime and 86,400,000 ms (one
            // day) otherwise, measured from issuedAt. Issuing at 0 with expiresAt 90,000,000 fails
            // for a month product.
            final long maximumStrictLeaseWindowMs = "lifetime".equals(payloadProductId)
                    ? 7L * 24L * 60L * 60L * 1000L
                    : 24L * 60L * 60L * 1000L;
            if (offlineUntilMs - issuedAtMs > maximumStrictLeaseWindowMs
                    || expiresAtMs - issuedAtMs > maximumStrictLeaseWindowMs) {
                return buildResult(-5, policyVersion, generation,
                        wallMs, issuedAtMs, notBeforeMs, expiresAtMs, memberExpiresAtMs,
                        offlineUntilMs, payloadPackageName, payloadSignerSha256, payloadVersionCode,
                        payloadReleaseId, payloadAccountId, payloadMembershipId,
                        payloadDeviceId, payloadDeviceKeyId, payloadChallengeNonce,
                        payloadProductId, payloadCapabilities, "offline_window_exceeds_policy");
            }
            // Products other than lifetime must carry a membership expiry after issue that bounds
            // both the offline limit and the lease expiry.
            if (!"lifetime".equals(payloadProductId)
                    && (memberExpiresAtMs <= issuedAtMs
                            || offlineUntilMs > memberExpiresAtMs
                            || expiresAtMs > memberExpiresAtMs)) {
                return buildResult(-5, policyVersion, generation,
                        wallMs, issuedAtMs, notBeforeMs, expiresAtMs, memberExpiresAtMs,
                        offlineUntilMs, payloadPackageName, payloadSignerSha256, payloadVersionCode,
                        payloadReleaseId, payloadAccountId, payloadMembershipId,
                        payloadDeviceId, payloadDeviceKeyId, payloadChallengeNonce,
                        payloadProductId, payloadCapabilities, "expiry_exceeds_membership");
            }
            // A trial membership may run at most one day from issue.
            if ("trial".equals(payloadProductId)
                    && memberExpiresAtMs - issuedAtMs > 24L * 60L * 60L * 1000L) {
                return buildResult(-5, policyVersion, generation,
                        wallMs, issuedAtMs, notBeforeMs, expiresAtMs, memberExpiresAtMs,
                        offlineUntilMs, payloadPackageName, payloadSignerSha256, payloadVersionCode,
                        payloadReleaseId, payloadAccountId, payloadMembershipId,
                        payloadDeviceId, payloadDeviceKeyId, payloadChallengeNonce,
                        payloadProductId, payloadCapabilities, "trial_window_exceeds_policy");
            }

            // Offline verification with checkSignature refuses a cached lease once the live
            // session digest differs from the one stored at acceptance; with no stored digest
            // there is nothing to compare.
            if (!requireActiveLease && checkSignature) {
                String expectedSessionDigest = context.getApplicationContext()
                        .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE)
                        .getString(ACCEPTED_SESSION_DIGEST_KEY, "");
                if (!expectedSessionDigest.isEmpty()) {
                    DigestedValue liveSession = loadMembership(context);
                    String currentSessionDigest = liveSession == null
                            ? "" : liveSession.keyedHash;
                    if (!expectedSessionDigest.equals(currentSessionDigest)) {
                        return invalidResult(-2, "cached_account_session_changed");
                    }
                }
            }
            String digestKey = leaseDigestKey(payloadMembershipId, payloadDeviceKeyId,
                    payloadReleaseId);
            // Rollback guard per identity: with generation 7 and digest X stored, generation 8
            // passes, generation 6 fails, and generation 7 passes only with digest X. The same
            // envelope can therefore be verified again but not swapped. With nothing stored, the
            // generation reads as 0 and the digest as empty, so any positive generation passes.
            if (checkSignature) {
                SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                        LEASE_STORE_NAME, Context.MODE_PRIVATE);
                long acceptedGeneration = preferences.getLong(
                        ACCEPTED_GENERATION_PREFIX + digestKey, 0L);
                String acceptedDigest = preferences.getString(
                        ACCEPTED_ENVELOPE_DIGEST_PREFIX + digestKey, "");
                String incomingDigest = PackageIntegrityChecker.sha256Hex(
                        envelope.getBytes(StandardCharsets.UTF_8));
                if (generation < acceptedGeneration
                        || (generation == acceptedGeneration
                                && !acceptedDigest.isEmpty()
                                && !acceptedDigest.equals(incomingDigest))) {
                    return invalidResult(-4, "generation_or_digest_rollback");
                }
            }

            long effectiveWallMs;
            // Online with a trusted server clock, the predicted time is the later of the signed
            // time and the request's server time plus elapsed time since start. The signed time
            // must lie within S of that span, issuedAt within S of the signed time, and the device
            // clock within S of the prediction. Request time 10,000,000 with 2,000 ms elapsed
            // allows signed times from 9,700,000 to 10,302,000.
            if (requireActiveLease && snapshot.serverClockTrusted) {
                long elapsedNow = SystemClock.elapsedRealtime();
                long systemWallNow = System.currentTimeMillis();
                long predictedWallMs = Math.max(wallMs, snapshot.requestServerMs
                        + (elapsedNow - snapshot.startElapsedMs));
                if (!isCurrentLease(context, snapshot)
                        || wallMs < snapshot.requestServerMs - CLOCK_SKEW_MS
                        || wallMs > snapshot.requestServerMs
                                + (elapsedNow - snapshot.startElapsedMs) + CLOCK_SKEW_MS
                        || issuedAtMs < wallMs - CLOCK_SKEW_MS
                        || issuedAtMs > wallMs + CLOCK_SKEW_MS
                        || systemWallNow < predictedWallMs - CLOCK_SKEW_MS
                        || systemWallNow > predictedWallMs + CLOCK_SKEW_MS) {
                    return invalidResult(-3, "online_clock_not_fresh_or_wall_uncorrected");
                }
                // The later of device time and predicted time is used, so a slow device clock
                // cannot extend the lease.
                effectiveWallMs = Math.max(systemWallNow, predictedWallMs);
            } else if (persistedWallOverride != null) {
                effectiveWallMs = persistedWallOverride;
            } else {
                // Offline, the stored anchors are used; absent entries default to 0 and -1, which
                // leave only the device clock and the stored maximum.
                SharedPreferences preferences = context.getApplicationContext()
                        .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE);
                effectiveWallMs = computeAnchoredWallMs(System.currentTimeMillis(),
                        preferences.getLong(MAX_OBSERVED_WALL_MS_KEY, 0L),
                        preferences.getLong(ANCHOR_SERVER_MS_KEY, 0L),
                        preferences.getLong(ANCHOR_ELAPSED_MS_KEY, -1L),
                        SystemClock.elapsedRealtime());
            }
            // Sentinel from computeAnchoredWallMs; the online branch cannot produce it.
            if (effectiveWallMs == Long.MIN_VALUE) {
                return buildResult(-3, policyVersion, generation,
                        wallMs, issuedAtMs, notBeforeMs, expiresAtMs, memberExpiresAtMs,
                        offlineUntilMs, payloadPackageName, payloadSignerSha256, payloadVersionCode,
                        payloadReleaseId, payloadAccountId, payloadMembershipId, payloadDeviceId,
                        payloadDeviceKeyId, payloadChallengeNonce, payloadProductId,
                        payloadCapabilities, "clock_rollback");
            }
            // Valid when the effective time is no more than S before notBefore and not past
            // expiresAt, offlineUntil and, unless the product is lifetime, memberExpiresAt. With
            // notBefore 1,000,000, time 700,000 is accepted; with expiresAt 2,000,000, time
            // 2,000,001 is expired.
            int status = effectiveWallMs + CLOCK_SKEW_MS >= notBeforeMs
                    && effectiveWallMs <= expiresAtMs
                    && effectiveWallMs <= offlineUntilMs
                    && ("lifetime".equals(payloadProductId)
                            || effectiveWallMs <= memberExpiresAtMs)
                    ? 2
                    : 1;
            return buildResult(status, policyVersion, generation, wallMs, issuedAtMs,
                    notBeforeMs, expiresAtMs, memberExpiresAtMs, offlineUntilMs,
                    payloadPackageName, payloadSignerSha256, payloadVersionCode, payloadReleaseId,
                    payloadAccountId, payloadMembershipId, payloadDeviceId, payloadDeviceKeyId,
                    payloadChallengeNonce, payloadProductId, payloadCapabilities,
                    status == 2 ? "valid" : "expired");
        } catch (Throwable ignored) {
            return invalidResult(-5, "parse_or_verify_error");
        } finally {
            wipe(publicKey);
            wipe(signature);
            wipe(canonicalPayload);
        }
    }

    /**
     * Gives Long.MIN_VALUE if a maximum is recorded and the device clock is more than S below it;
     * otherwise the largest of device time, the maximum, and the anchor advanced by elapsed time.
     * Device 1,000,000 with maximum 1,400,000 is a rollback. Device 1,200,000 with anchor
     * 2,000,000 taken at elapsed 500, now 10,500, gives 2,010,000. The anchor term is 0 when it is
     * absent or when elapsed time is below the anchor, as after a reboot.
     */
    public static long computeAnchoredWallMs(
            long systemWallMs,
            long maxObservedWallMs,
            long anchorServerMs,
            long anchorElapsedMs,
            long elapsedNowMs) {
        if (maxObservedWallMs > 0L
                && systemWallMs + CLOCK_SKEW_MS < maxObservedWallMs) {
            return Long.MIN_VALUE;
        }
        long monotonicWallMs = anchorServerMs > 0L
                && anchorElapsedMs >= 0L
                && elapsedNowMs >= anchorElapsedMs
                ? anchorServerMs + (elapsedNowMs - anchorElapsedMs)
                : 0L;
        return Math.max(systemWallMs,
                Math.max(maxObservedWallMs, monotonicWallMs));
    }

    /**
     * getString throws JSONException for a missing key, a blank value throws
     * IllegalArgumentException, and the value returned is trimmed.
     */
    public static String requireString(JSONObject object, String key)
            throws JSONException {
        String value = trimOrEmpty(object.getString(key));
        if (value.isEmpty()) throw new IllegalArgumentException(key + " missing");
        return value;
    }

    // The counter is odd while a tracked write is in progress.
    public static boolean commitTracked(SharedPreferences.Editor editor) {
        synchronized (STATE_LOCK) {
            // A counter of 4 becomes 5 during the write and 6 after; the finally keeps parity even
            // when commit throws.
            COMMIT_COUNTER.incrementAndGet();
            try {
                return editor.commit();
            } finally {
                COMMIT_COUNTER.incrementAndGet();
            }
        }
    }

    /**
     * Same parity bracket around apply; apply only queues the disk write, so the counter is even
     * again before the data reaches disk.
     */
    public static void applyTracked(SharedPreferences.Editor editor) {
        synchronized (STATE_LOCK) {
            COMMIT_COUNTER.incrementAndGet();
            try {
                editor.apply();
            } finally {
                COMMIT_COUNTER.incrementAndGet();
            }
        }
    }

    /**
     * Parses the lease store's XML file straight from disk, so callers compare what was persisted
     * rather than the in-memory cache. Any I/O or parse error gives null. String entries take
     * their element text and every other entry takes its value attribute, so numbers come back as
     * decimal strings.
     */
    public static HashMap<String, String> readStoredXml(Context context) {
        try {
            File file = new File(context.getApplicationContext().getDataDir(),
                    "shared_prefs/" + LEASE_STORE_NAME + ".xml");
            File backupFile = new File(file.getPath() + ".bak");
            // Refuse oversized files and files with a pending backup.
            if (!file.isFile() || file.length() > 512L * 1024L
                    || backupFile.exists()) return null;
            HashMap<String, String> values = new HashMap<>();
            try (FileInputStream input = new FileInputStream(file)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(input, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                        event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) continue;
                    String tag = parser.getName();
                    String key = parser.getAttributeValue(null, "name");
                    // Elements without a name attribute, such as the enclosing map, are skipped.
                    if (key == null) continue;
                    // Duplicate entry names make the file untrustworthy.
                    if (values.containsKey(key)) return null;
                    if ("string".equals(tag)) {
                        values.put(key, parser.nextText());
                    } else {
                        values.put(key, parser.getAttributeValue(null, "value"));
                    }
                }
            }
            return values;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * For each lease key, writes back the snapshot value or removes the key if the snapshot had
     * none; only String, Long and Integer values are written.
     */
    public static void restoreStore(SharedPreferences preferences,
            HashMap<String, ?> previous, String digestKey) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : leaseKeys(digestKey)) {
            Object value = previous.get(key);
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            }
        }
        try {
            editor.commit();
        } catch (Throwable ignored) {
            // storeMatches decides afterwards whether the store can be trusted.
        }
    }

    /**
     * True only when, for every lease key, the snapshot, the raw file and the in-memory
     * preferences agree as strings, or all three lack the key. A snapshot Long 42 matches file
     * text 42 and an in-memory Long 42.
     */
    public static boolean storeMatches(Context context, HashMap<String, ?> expected,
            String digestKey) {
        HashMap<String, String> file = readStoredXml(context);
        if (file == null) return false;
        Map<String, ?> memory = context.getApplicationContext()
                .getSharedPreferences(LEASE_STORE_NAME, Context.MODE_PRIVATE).getAll();
        for (String key : leaseKeys(digestKey)) {
            String wanted = expected.containsKey(key) ? String.valueOf(expected.get(key)) : null;
            String onDisk = file.get(key);
            String resident = memory.containsKey(key) ? String.valueOf(memory.get(key)) : null;
            if (wanted == null) {
                if (onDisk != null || resident != null) return false;
            } else if (!wanted.equals(onDisk) || !wanted.equals(resident)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads token and user id as one consistent pair: null when a tracked write is under way, when
     * either value is not a string, or when the counter moved during the read. Missing values
     * become empty strings, and the counter reading is passed into the DigestedValue.
     */
    public static DigestedValue loadMembership(Context context) {
        synchronized (STATE_LOCK) {
            long first = COMMIT_COUNTER.get();
            Map<String, ?> entries = context.getApplicationContext().getSharedPreferences(
                    "cook_online_membership", Context.MODE_PRIVATE).getAll();
            Object token = entries.get("token");
            Object owner = entries.get("user_id");
            // An odd counter means a tracked write is in progress.
            if ((first & 1L) != 0L || (token != null && !(token instanceof String))
                    || (owner != null && !(owner instanceof String))) return null;
            DigestedValue value = new DigestedValue(
                    first,
                    token == null ? "" : (String) token,
                    owner == null ? "" : (String) owner);
            return first == COMMIT_COUNTER.get() ? value : null;
        }
    }

    /**
     * Serializes with sorted keys, no whitespace and org.json quoting, so {"b":1,"a":[true,null]}
     * becomes {"a":[true,null],"b":1}. Numbers print from their Java type, and non-finite numbers
     * or any other type throw, which parseAndVerify turns into -5.
     */
    public static void writeCanonicalJson(Object value, StringBuilder output)
            throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            output.append("null");
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            ArrayList<String> names = new ArrayList<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                names.add(keys.next());
            }
            Collections.sort(names);
            output.append('{');
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) output.append(',');
                String name = names.get(i);
                output.append(JSONObject.quote(name)).append(':');
                writeCanonicalJson(object.get(name), output);
            }
            output.append('}');
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            output.append('[');
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) output.append(',');
                writeCanonicalJson(array.get(i), output);
            }
            output.append(']');
        } else if (value instanceof String) {
            output.append(JSONObject.quote((String) value));
        } else if (value instanceof Boolean) {
            output.append(Boolean.TRUE.equals(value) ? "true" : "false");
        } else if (value instanceof Number) {
            String number = String.valueOf(value);
            if ("NaN".equals(number) || "Infinity".equals(number)
                    || "-Infinity".equals(number)) {
                throw new IllegalArgumentException("non-finite number");
            }
            output.append(number);
        } else {
            throw new IllegalArgumentException("unsupported canonical type");
        }
    }

    /**
     * Each entry is trimmed and must be feature or render, a dot, then lowercase letters, digits
     * or underscores; a malformed or duplicate entry throws. The list returned is sorted.
     */
    public static String[] parseCapabilities(JSONArray array) throws JSONException {
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String value = trimOrEmpty(array.getString(i));
            if (!value.matches("(feature|render)\\.[a-z0-9_]+")
                    || values.contains(value)) {
                throw new IllegalArgumentException("capability invalid");
            }
            values.add(value);
        }
        Collections.sort(values);
        return values.toArray(new String[values.size()]);
    }

    /**
     * Long version code on API 28 and later, the int field before that; -1 when the package cannot
     * be read.
     */
    public static long appVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode() : info.versionCode;
        } catch (Throwable ignored) {
            return -1L;
        }
    }

    /**
     * SHA-256 (hex) of the session token; "" for a blank token or when hashing fails, which keeps
     * a lease session from opening.
     */
    public static String tokenDigest(String token) {
        if (token == null || token.trim().isEmpty()) return "";
        try {
            return ProofCodec.sha256Hex(token.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Fixed list of fourteen names; anything else granted online is rejected as
     * unrequested_capability.
     */
    public static boolean isKnownCapability(String capability) {
        return containsCapability(capability, new String[]{
                "feature.call", "feature.weather", "feature.music",
                "feature.charging", "feature.border", "feature.live_alert",
                "feature.siri_ai", "render.siri_shader", "render.liquid_agsl",
                "feature.app_auto_color", "feature.idle_hide",
                "feature.system_notification_filter", "feature.duo",
                "feature.brand_icons"});
    }

    /**
     * True only for a non-empty set drawn from the known feature capabilities; any render
     * capability makes it false.
     */
    public static boolean isOemCompatSet(String[] capabilities) {
        if (capabilities.length == 0) return false;
        for (String capability : capabilities) {
            if (!"feature.call".equals(capability) && !"feature.weather".equals(capability)
                    && !"feature.music".equals(capability)
                    && !"feature.charging".equals(capability)
                    && !"feature.border".equals(capability)
                    && !"feature.live_alert".equals(capability)
                    && !"feature.siri_ai".equals(capability)
                    && !"feature.app_auto_color".equals(capability)
                    && !"feature.idle_hide".equals(capability)
                    && !"feature.system_notification_filter".equals(capability)
                    && !"feature.duo".equals(capability)
                    && !"feature.brand_icons".equals(capability)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exact, case-sensitive match; false for a null list or a blank name.
     */
    public static boolean containsCapability(String wanted, String[] available) {
        if (available == null || trimOrEmpty(wanted).isEmpty()) return false;
        for (String value : available) {
            if (wanted.equals(value)) return true;
        }
        return false;
    }

    /**
     * Identity key for per-lease entries: SHA-256 hex of the trimmed membership id, device key id
     * and release id joined by newlines, with null parts counted as empty.
     */
    public static String leaseDigestKey(String membershipId, String deviceKeyId, String releaseId) {
        return PackageIntegrityChecker.sha256Hex((trimOrEmpty(membershipId) + "\n"
                + trimOrEmpty(deviceKeyId) + "\n" + trimOrEmpty(releaseId))
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Zeroes the array in place; null is ignored.
     */
    public static void wipe(byte[] value) {
        if (value != null) Arrays.fill(value, (byte) 0);
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Result with every claim empty or zero, for failures where no claim values are reported.
     */
    public static LeaseRequest invalidResult(int status, String reason) {
        return buildResult(status, 0, 0L, 0L, 0L, 0L, 0L, 0L, 0L, "", "", 0L, "", "", "", "", "",
                "", "", new String[0], reason);
    }

    /**
     * Packs claims into a LeaseRequest and stores the sanitized reason in FAILURE_REASON for
     * acceptLease; a reason outside lowercase letters, digits and underscores, or longer than 64,
     * becomes unknown.
     */
    public static LeaseRequest buildResult(
            int status,
            int policyVersion,
            long generation,
            long wallMs,
            long issuedAtMs,
            long notBeforeMs,
            long expiresAtMs,
            long memberExpiresAtMs,
            long offlineUntilMs,
            String packageName,
            String signerSha256,
            long versionCode,
            String releaseId,
            String accountId,
            String membershipId,
            String deviceId,
            String deviceKeyId,
            String challengeNonce,
            String productId,
            String[] capabilities,
            String failureReason) {
        String safeReason = failureReason.trim().matches("[a-z0-9_]{1,64}")
                ? failureReason.trim() : "unknown";
        FAILURE_REASON.set(safeReason);
        PackageIntegrityChecker.sha256Hex((status + "\n" + policyVersion + "\n"
                + generation + "\n" + issuedAtMs + "\n" + expiresAtMs + "\n"
                + offlineUntilMs + "\n" + packageName.trim() + "\n"
                + trimOrEmpty(signerSha256) + "\n" + versionCode + "\n"
                + releaseId.trim() + "\n" + accountId.trim() + "\n"
                + membershipId.trim() + "\n" + deviceId.trim() + "\n"
                + deviceKeyId.trim() + "\n" + productId.trim() + "\n"
                + safeReason).getBytes(StandardCharsets.UTF_8));
        return new LeaseRequest(status, generation, wallMs, notBeforeMs, expiresAtMs,
                memberExpiresAtMs, offlineUntilMs, signerSha256, versionCode, releaseId,
                accountId, membershipId, deviceId, deviceKeyId, challengeNonce,
                productId, capabilities);
    }
}
